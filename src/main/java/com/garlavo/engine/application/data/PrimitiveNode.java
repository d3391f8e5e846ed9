/*
 * Leaf node that wraps one arbitrary object and returns it as is from getValue.
 */
package com.garlavo.engine.application.data;

public class PrimitiveNode extends AbstractJsonValue implements JsonPrimitive
{
    protected Object value;

    public PrimitiveNode()
    {
        this(null);
    }

    public PrimitiveNode(Object value)
    {
        setValue(value);
    }

    @Override
    public int getType()
    {
        return 1;
    }

    @Override
    public String toString()
    {
        // asString has no formatter here, so a null value prints as an empty string instead of
        // null.
        String s = asString();
        return (s != null) ? s : "";
    }

    @Override
    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}
