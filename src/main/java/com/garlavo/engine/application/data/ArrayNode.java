/*
 * JSON array node that keeps its items in a list created on the first add2, so an empty array
 * holds no list.
 */
package com.garlavo.engine.application.data;

import java.util.ArrayList;
import java.util.List;

public class ArrayNode extends AbstractJsonValue implements JsonArray
{
    protected List<JsonValue> items;

    /**
     * Passing false never allocates, so read-only callers must handle the null returned for an
     * array that has no items yet.
     */
    protected List<JsonValue> getItems(boolean checkCreation)
    {
        List<JsonValue> items = this.items;
        if (items == null && checkCreation)
        {
            items = new ArrayList<JsonValue>();
            this.items = items;
        }
        return items;
    }

    @Override
    public int getType()
    {
        return 2;
    }

    @Override
    public String toString()
    {
        List<JsonValue> items = getItems(false);
        return (items != null) ? items.toString() : "[]";
    }

    @Override
    public void add2(JsonValue value)
    {
        getItems(true).add(value);
    }
}
