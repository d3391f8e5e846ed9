/*
 * Shared base for the JSON node types. By default it answers every query as an empty, unnamed leaf
 * and leaves getType to subclasses, which override only what they hold. Type checks are bit tests
 * on getType. String output goes through format, which uses a formatter when one is given and
 * otherwise falls back to getValue().toString() or the given default.
 */
package com.garlavo.engine.application.data;

import java.util.Map;

public abstract class AbstractJsonValue implements NamedJsonValue
{
    protected String name;

    protected ValueFormatter defaultFormatter()
    {
        return null;
    }

    @Override
    public final boolean isUndefined()
    {
        return hasType(8);
    }

    @Override
    public final boolean hasType(final int type)
    {
        // This is a bitwise test, so a mask can match several kinds; hasType(2 | 4) is true for
        // both arrays and objects.
        return ((getType() & type) != 0);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Object getValue()
    {
        return null;
    }

    @Override
    public String asString()
    {
        return asStringOr((String)null);
    }

    public String asStringOr(String defValue)
    {
        return format(defaultFormatter(), defValue);
    }

    @Override
    public String format(ValueFormatter formatter)
    {
        return format(formatter, null);
    }

    /**
     * When a formatter is given, it alone decides the result and receives defValue. Without one, a
     * null getValue keeps defValue, so an array or object with no value override yields the
     * default.
     */
    public String format(ValueFormatter formatter, String defValue)
    {
        if (formatter != null)
        {
            defValue = formatter.format(this, defValue);
        }
        else
        {
            Object value = getValue();
            if (value != null)
            {
                defValue = value.toString();
            }
        }
        return defValue;
    }

    @Override
    public JsonValue get(String name)
    {
        return UNDEFINED;
    }

    @Override
    public boolean has(String name)
    {
        return false;
    }

    @Override
    public Iterable<Map.Entry<String, JsonValue>> entries()
    {
        return EMPTY_ENTRIES;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    // Type bit flag: 1 primitive, 2 array, 4 object, 8 undefined.
    public abstract int getType();
}
