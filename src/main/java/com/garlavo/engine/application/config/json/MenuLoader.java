/*
 * Builds a tree of MenuNode objects from a JSON menu description, starting at the root object and
 * recursing through each "items" array. Disabled nodes are dropped together with their subtrees.
 * String fields are trimmed, with blank treated as absent. Title and description may be plain
 * values or per-key maps, and "params" is converted to JsonValue through the factory. Each node
 * links to its parent and records one selected child on that parent while the tree is built.
 */
package com.garlavo.engine.application.config.json;

import com.garlavo.engine.application.data.JsonFactory;
import com.garlavo.engine.application.data.JsonObject;
import com.garlavo.engine.application.data.JsonParser;
import com.garlavo.engine.application.data.JsonValue;
import com.garlavo.engine.application.config.ConfigNode;
import com.garlavo.engine.application.config.ConfigNode.NodeType;
import com.garlavo.engine.application.config.ResourceErrors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuLoader implements ResourceErrors
{
    private final JsonFactory factory;
    private final String jsonText;
    /**
     * Tag-to-NodeType lookup, filled on first use and kept for later nodes parsed by this loader.
     */
    private HashMap<String, ConfigNode.NodeType> typeCache;

    public MenuLoader(String text, JsonFactory factory)
    {
        jsonText = text;
        this.factory = factory;
    }

    @Override
    public MenuNode load() throws ResourceException
    {
        try
        {
            // The root has no parent, so it never becomes anyone's selected child.
            return parseMenuNode(new JSONObject(jsonText), (MenuNode) null);
        }
        catch (JSONException e)
        {
            throw new ResourceException(e);
        }
    }

    private MenuNode parseMenuNode(JSONObject json, MenuNode parent) throws JSONException
    {
        MenuNode result = null;
        // Only an explicit false for "enabled" removes the node; a null or non-object entry in
        // "items" also gives null.
        if (json != null && json.optBoolean("enabled", true))
        {
            result = new MenuNode();
            result.type = parseNodeType(json);
            // Each fallback read uses the second key only when the first is missing or blank after
            // trimming.
            result.id = readStringWithFallback(json, "id", "titleKey");
            result.title = factory.createPrimitive(readValue(json, "title"));
            result.description = factory.createPrimitive(readValue(json, "description"));
            result.portraitImage = new MenuNode.ImageSource(
                    readStringWithFallback(json, "pImgLocal", "pImgkey"),
                    readStringWithFallback(json, "pImgRemote", "pImgUrl")
            );
            result.secondaryImage = new MenuNode.ImageSource(
                    readStringWithFallback(json, "sImgLocal", "sImgkey"),
                    readStringWithFallback(json, "sImgRemote", "sImgUrl")
            );
            result.provider = readString(json, "provider");
            result.uiView = readString(json, "uiView");
            result.params = parseParams(json.opt("params"));
            result.parent = parent;
            // The first enabled child becomes the parent's selected node, and any later child with
            // "selected": true replaces it. For items [A, B(selected), C(selected)] the parent
            // ends with C. This runs before the node's own children are parsed.
            if (parent != null && (parent.selected == null || json.optBoolean("selected")))
                parent.selected = result;
            result.children = parseChildren(json.optJSONArray("items"), result);
        }
        return result;
    }

    private NodeType parseNodeType(JSONObject json)
    {
        HashMap<String, NodeType> typeCache = null;
        NodeType result = null;
        final String type = readString(json, "type");
        if (type != null)
        {
            typeCache = this.typeCache;
            if (typeCache == null)
            {
                this.typeCache = typeCache = new HashMap<>();
                for (NodeType item : NodeType.values())
                {
                    typeCache.put(item.tag, item);
                }
            }
            // The type is lowercased before lookup, so a tag matches only if it is stored in lower
            // case. A missing or unknown type leaves the node's type null.
            result = typeCache.get(type.toLowerCase(Locale.US));
        }
        return result;
    }

    private JsonValue parseParams(Object json) throws JSONException
    {
        JsonValue result = null;
        if (json != null)
        {
            result = parseValue(json, null, null, null, null, factory);
        }
        return result;
    }

    private ArrayList<ConfigNode> parseChildren(JSONArray json, MenuNode parent) throws JSONException
    {
        ArrayList<ConfigNode> result = null;
        if (json != null)
        {
            for (int i = 0, length = json.length(); i < length; ++i)
            {
                final MenuNode item = parseMenuNode(json.optJSONObject(i), parent);
                if (item != null)
                {
                    // The list is sized to the full array length even if some entries are skipped.
                    // It is created only once a child survives, so childless nodes keep null.
                    if (result == null)
                        result = new ArrayList<>(length);
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * An object becomes a Properties of lowercased keys mapped to trimmed non-blank strings; for
     * example {"EN":" Hi ","fr":""} gives {en=Hi}, or null if no entry survives. A string is
     * trimmed, with blank becoming null. Anything else, including a missing key, is returned as
     * opt gave it.
     */
    private static Object readValue(JSONObject json, String name)
    {
        Object result = null;
        final Object value = json.opt(name);
        if (value instanceof JSONObject)
        {
            JSONObject obj = (JSONObject) value;
            Properties properties = null;
            Iterator<String> keys = obj.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                String item = readString(obj, key);
                if (key != null && item != null)
                {
                    if (properties == null)
                    {
                        properties = new Properties();
                        result = properties;
                    }
                    properties.put(key.toLowerCase(Locale.US), item);
                }
            }
        }
        else if (value instanceof String)
        {
            String str = (String) value;
            str = str.trim();
            if (str.length() != 0)
                result = str;
        }
        else
            result = value;

        return result;
    }

    private static String readString(JSONObject json, String name)
    {
        // optString yields "" for a missing key, so absent and blank values both come back as
        // null.
        String result = json.optString(name);
        if (result != null && (result = result.trim()).length() != 0)
            return result;

        return null;
    }

    private static String readStringWithFallback(JSONObject json, String name, String fallback)
    {
        String result = readString(json, name);
        if (result == null)
            result = readString(json, fallback);
        return result;
    }

    // Every value is stored on the top-level object under its dotted path and on its parent under its own key.
    private static JsonValue parseValue(final Object value, final String name, final String localName,
                                        JsonObject obj, JsonObject root, JsonFactory factory) throws JSONException
    {
        final JsonValue result;
        if (value instanceof JSONObject)
        {
            final JSONObject json = (JSONObject) value;
            result = factory.createObject();
            // Same conversion as ConfigReader.parseValue: the top call's object is the flat store,
            // and nested objects collect their children under local keys. For {"x":{"y":true}} the
            // result holds "x" and "x.y".
            if (obj == null)
                obj = (JsonObject) result;
            else
            {
                storeValue(name, localName, obj, root, result);
            }

            for (final Iterator<String> i = json.keys(); i.hasNext(); )
            {
                final String key = i.next();
                parseValue(json.get(key), name != null ? name + "." + key : key, key,
                        obj, (JsonObject) result, factory);
            }
        }
        else if (value instanceof JSONArray)
        {
            try
            {
                // Arrays are converted whole, and parse failures become JSONException, which load
                // reports as ResourceException.
                result = JsonParser.create(factory).parse(value);
            }
            catch (JsonParser.JsonParseException e)
            {
                throw new JSONException("Failed to parse array.");
            }
            if (obj != null)
                storeValue(name, localName, obj, root, result);
        }
        else
        {
            result = factory.createPrimitive(value);
            if (obj != null)
                storeValue(name, localName, obj, root, result);
        }
        return result;
    }

    private static void storeValue(String name, String localName, JsonObject obj, JsonObject root, JsonValue value)
    {
        // The first value stored under a dotted name is kept. The second put is skipped for direct
        // children of the top object, whose two names coincide.
        if (!obj.has(name))
            obj.put2(name, value);
        if (root != obj)
            root.put2(localName, value);
    }
}
