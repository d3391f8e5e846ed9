/*
 * Array node contract: a named value that items can be appended to.
 */
package com.garlavo.engine.application.data;

public interface JsonArray extends NamedJsonValue
{
    void add2(JsonValue value);
}
