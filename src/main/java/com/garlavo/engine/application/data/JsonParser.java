/*
 * Turns JSON input into a tree of JsonValue nodes built through a pluggable JsonFactory. The
 * default parser accepts an org.json JSONObject or JSONArray directly. It also accepts a character
 * sequence, which extractJson first cuts down to its JSON part before JSONTokener reads it. Both
 * paths recurse through toJsonValue, which maps objects and arrays to container nodes and
 * everything else to primitives. Null or blank input yields UNDEFINED, while org.json errors and
 * other source types raise JsonParseException.
 */
package com.garlavo.engine.application.data;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonParser
{
    private final JsonFactory factory;

    protected JsonParser()
    {
        this(null);
    }

    protected JsonParser(JsonFactory factory)
    {
        // A null factory falls back to the shared default, so the node-creation helpers never see
        // null.
        this.factory = ((factory != null) ? factory : JsonFactory.DEFAULT);
    }

    /**
     * A null factory is allowed and means the default one.
     */
    public static JsonParser create(JsonFactory factory)
    {
        return new DefaultJsonParser(factory);
    }

    public abstract JsonValue parse(Object source) throws JsonParseException;

    protected JsonPrimitive newPrimitive(Object value)
    {
        return factory.createPrimitive(value);
    }

    protected JsonArray newArray()
    {
        return factory.createArray();
    }

    protected JsonObject newObject()
    {
        return factory.createObject();
    }

    static final class DefaultJsonParser extends JsonParser
    {
        DefaultJsonParser()
        {
        }

        DefaultJsonParser(JsonFactory factory)
        {
            super(factory);
        }

        @Override
        public JsonValue parse(Object source) throws JsonParseException
        {
            JsonValue value = null;
            if (source != null)
            {
                // Trees that org.json has already parsed skip the text step and are converted
                // directly.
                if (source instanceof JSONArray || source instanceof JSONObject)
                {
                    try
                    {
                        value = toJsonValue(source);
                    }
                    catch (JSONException e)
                    {
                        throw new JsonParseException(e);
                    }
                }
                else if (source instanceof CharSequence)
                {
                    String s = extractJson(source.toString());
                    // Text that is empty after trimming and stripping yields UNDEFINED instead of
                    // a tokenizer error.
                    if (s.length() != 0)
                    {
                        JSONTokener t = new JSONTokener(s);
                        try
                        {
                            // Only the first value is read; anything after it in the string is not
                            // examined.
                            Object v = t.nextValue();
                            value = toJsonValue(v);
                        }
                        catch (JSONException e)
                        {
                            throw new JsonParseException(e);
                        }
                    }
                }
                else
                {
                    throw new JsonParseException("Unsupported data source.");
                }
            }
            return JsonValue.JsonValues.orUndefined(value);
        }

        private JsonValue toJsonValue(Object v) throws JSONException
        {
            JsonValue value;
            if (v instanceof JSONObject)
            {
                value = fromObject((JSONObject)v);
            }
            else if (v instanceof JSONArray)
            {
                value = fromArray((JSONArray)v);
            }
            else
            {
                // Strings, numbers, booleans and the org.json null sentinel each become a
                // primitive holding that object as is.
                value = newPrimitive(v);
            }
            return value;
        }

        private JsonValue fromObject(JSONObject source) throws JSONException
        {
            JsonObject r = newObject();
            // Members are added in the key order org.json reports; whether that order survives
            // depends on the node the factory returns.
            Iterator<?> names = source.keys();
            while (names.hasNext())
            {
                String name = names.next().toString();
                JsonValue value = toJsonValue(source.get(name));
                r.put2(name, value);
            }
            return r;
        }

        private JsonValue fromArray(JSONArray array) throws JSONException
        {
            JsonArray r = newArray();
            for (int i = 0, count = array.length(); i < count; i++)
            {
                // Recursion handles nesting, so each inner array or object becomes its own
                // container node before it is appended.
                JsonValue value = toJsonValue(array.get(i));
                r.add2(value);
            }
            return r;
        }

        // Strips a leading "name =" assignment and a trailing ";" around the JSON text.
        private static String extractJson(String source)
        {
            String r = source.trim();

            int count = r.length();
            if (count != 0)
            {
                int start = 0;
                // Scans for the first '=' that comes before any opening brace, bracket or quote.
                // Meeting one of those first means there is no assignment prefix, which is
                // signalled by start = -1. For example, var data = {"a":1}; stops at index 9
                // ('='), keeps the text after it, drops the ';' and trims to {"a":1}.
                for (; start < count; start++)
                {
                    char ch = r.charAt(start);
                    if (ch == '=')
                    {
                        break;
                    }
                    if (ch == '{' || ch == '[' || ch == '\'')
                    {
                        start = -1;
                        break;
                    }
                    if (ch == '"')
                    {
                        start = -1;
                        break;
                    }
                }

                boolean trimmed = false;
                // start equals count when no stop character was found at all, as with a bare 42,
                // and then nothing is cut from the front.
                if (start >= 0 && start < count)
                {
                    r = r.substring(start + 1);
                    trimmed = true;
                }

                if (r.endsWith(";"))
                {
                    r = r.substring(0, r.length() - 1);
                    trimmed = true;
                }

                // The second trim removes spaces left next to the cut '=' or ';'.
                if (trimmed)
                {
                    r = r.trim();
                }
            }
            return r;
        }
    }

    /**
     * Carries either a plain message or the underlying org.json error as its cause.
     */
    public static class JsonParseException extends Exception
    {
        public JsonParseException(String detailMessage)
        {
            super(detailMessage);
        }

        public JsonParseException(Throwable throwable)
        {
            super(throwable);
        }
    }
}
