/*
 * Creates the nodes for a parse; DEFAULT holds one shared DefaultJsonFactory.
 */
package com.garlavo.engine.application.data;

public interface JsonFactory
{
    JsonFactory DEFAULT = new DefaultJsonFactory();

    JsonPrimitive createPrimitive(Object value);

    JsonArray createArray();

    JsonObject createObject();
}
