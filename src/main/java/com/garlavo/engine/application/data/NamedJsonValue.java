/*
 * A JSON value whose name can be set after it is built.
 */
package com.garlavo.engine.application.data;

public interface NamedJsonValue extends JsonValue
{
    void setName(String name);
}
