/*
 * Object node contract: a named value that stores members under string keys.
 */
package com.garlavo.engine.application.data;

public interface JsonObject extends NamedJsonValue
{
    public void put2(String name, JsonValue value);
}
