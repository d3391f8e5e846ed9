/*
 * Factory wrapper that lets the delegate build each node and passes it to onCreated before
 * returning it, so a subclass can observe or adjust every node a parse creates.
 */
package com.garlavo.engine.application.data;

public class HookedJsonFactory implements JsonFactory
{
    private final JsonFactory delegate;

    public HookedJsonFactory(JsonFactory delegate)
    {
        // Rejected up front, so a missing delegate fails at construction instead of on the first
        // create call.
        if (delegate == null)
            throw new NullPointerException("Data factory cannot be null.");
        this.delegate = delegate;
    }

    @Override
    public JsonPrimitive createPrimitive(Object value)
    {
        JsonPrimitive p = delegate.createPrimitive(value);
        onCreated(p);
        return p;
    }

    @Override
    public JsonArray createArray()
    {
        JsonArray array = delegate.createArray();
        onCreated(array);
        return array;
    }

    @Override
    public JsonObject createObject()
    {
        JsonObject object = delegate.createObject();
        onCreated(object);
        return object;
    }

    protected void onCreated(NamedJsonValue value)
    {
    }
}
