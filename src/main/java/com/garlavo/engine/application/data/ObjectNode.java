/*
 * JSON object node backed by a map created on the first put2. Until then, every lookup treats the
 * object as empty.
 */
package com.garlavo.engine.application.data;

import java.util.HashMap;
import java.util.Map;

public class ObjectNode extends AbstractJsonValue implements JsonObject
{
    /**
     * Because this is a HashMap, entries() and toString follow hash order, not the order in which
     * keys were put.
     */
    protected Map<String, JsonValue> members;

    protected Map<String, JsonValue> getMembers(boolean checkCreation)
    {
        Map<String, JsonValue> members = this.members;
        if (members == null && checkCreation)
        {
            members = new HashMap<String, JsonValue>();
            this.members = members;
        }
        return members;
    }

    @Override
    public int getType()
    {
        return 4;
    }

    @Override
    public String toString()
    {
        Map<String, JsonValue> members = getMembers(false);
        return (members != null) ? members.toString() : "{}";
    }

    @Override
    public JsonValue get(String name)
    {
        JsonValue value = null;
        Map<String, JsonValue> members = getMembers(false);
        if (members != null)
        {
            value = members.get(name);
        }
        // A member stored with a null value is still reported by has but comes back here as
        // UNDEFINED, just like a missing name.
        return (value != null) ? value : UNDEFINED;
    }

    @Override
    public boolean has(String name)
    {
        Map<String, JsonValue> members = getMembers(false);
        return (members != null && members.containsKey(name));
    }

    @Override
    public Iterable<Map.Entry<String, JsonValue>> entries()
    {
        Map<String, JsonValue> members = getMembers(false);
        return (members != null) ? members.entrySet() : EMPTY_ENTRIES;
    }

    @Override
    public void put2(String name, JsonValue value)
    {
        // Putting an existing name replaces its earlier value.
        getMembers(true).put(name, value);
    }
}
