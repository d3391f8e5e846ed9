/*
 * Default factory that builds a new PrimitiveNode, ArrayNode or ObjectNode on each call.
 */
package com.garlavo.engine.application.data;

public class DefaultJsonFactory implements JsonFactory
{
    @Override
    public JsonPrimitive createPrimitive(Object value)
    {
        return new PrimitiveNode(value);
    }

    @Override
    public JsonArray createArray()
    {
        return new ArrayNode();
    }

    @Override
    public JsonObject createObject()
    {
        return new ObjectNode();
    }
}
