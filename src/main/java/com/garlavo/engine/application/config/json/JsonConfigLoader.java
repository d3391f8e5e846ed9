/*
 * Turns a JSON configuration string into endpoint maps and redirect lists, and turns a second JSON
 * string into nested groups of endpoint maps. JsonConfigLoader.load reads the "base", "locale" and
 * "redirect" sections into a ConfigTreeImpl, and GroupConfigLoader.load reads a "group" array two
 * levels deep. Both pass every endpoint array to a shared ConfigReader. The reader builds one
 * EndpointImpl per object with a non-blank "nlid" and converts its "params" through a UrlScope
 * factory bound to that nlid. Each collection is created only on its first valid entry, so an
 * absent or wholly invalid section yields null rather than an empty map or list, and any
 * JSONException surfaces as the loader's checked exception.
 */
package com.garlavo.engine.application.config.json;

import android.text.TextUtils;

import com.garlavo.engine.application.data.HookedJsonFactory;
import com.garlavo.engine.application.data.JsonFactory;
import com.garlavo.engine.application.data.JsonObject;
import com.garlavo.engine.application.data.JsonParser;
import com.garlavo.engine.application.data.JsonValue;
import com.garlavo.engine.application.data.NamedJsonValue;
import com.garlavo.engine.application.config.Configuration2.Endpoint;
import com.garlavo.engine.application.config.Configuration2.MenuGroup;
import com.garlavo.engine.application.config.Configuration2.MenuItem2;
import com.garlavo.engine.application.config.Configuration2.NamedMap;
import com.garlavo.engine.application.config.ParseErrors;
import com.garlavo.engine.application.config.json.ConfigTreeImpl.EndpointImpl;
import com.garlavo.engine.application.config.json.ConfigTreeImpl.MenuGroupImpl;
import com.garlavo.engine.application.config.json.ConfigTreeImpl.MenuItemImpl;
import com.garlavo.engine.application.config.json.ConfigTreeImpl.NamedMapImpl;
import com.garlavo.engine.application.config.json.ConfigTreeImpl.NestedMenuMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonConfigLoader implements ParseErrors
{
    private final String json;
    private final ConfigReader reader;

    public JsonConfigLoader(String json, JsonFactory factory)
    {
        reader = new ConfigReader(factory);
        this.json = json;
    }

    @Override
    public ConfigTreeImpl load() throws ParseException2
    {
        try
        {
            return parseConfig(json);
        }
        catch (JSONException e)
        {
            // Two kinds of failure arrive here as JSONException and leave as ParseException2:
            // malformed JSON, and array params that JsonParser rejects.
            throw new ParseException2(e);
        }
    }

    private ConfigTreeImpl parseConfig(String json) throws JSONException
    {
        final JSONObject root = new JSONObject(json);
        // Every section is optional: optJSONObject returns null for a missing or non-object key,
        // and the matching result field then stays null.
        final JSONObject baseConfig = root.optJSONObject("base");
        NamedMapImpl<Endpoint> endpoints = null;
        if (baseConfig != null)
        {
            // All arrays under "base" feed one map, because endpoints is passed back in on each
            // pass. Entries from every key end up together, keyed by nlid, and the key names
            // themselves are not kept.
            for (final Iterator<?> keys = baseConfig.keys(); keys.hasNext(); )
            {
                final String key = keys.next().toString();
                final JSONArray items = baseConfig.optJSONArray(key);
                endpoints = reader.readItems(endpoints, items);
            }
        }

        NamedMapImpl<NamedMap<Endpoint>> countryGroups = null;
        NamedMapImpl<NamedMap<Endpoint>> languageGroups = null;
        final JSONObject locale = root.optJSONObject("locale");
        if (locale != null)
        {
            // Each locale map holds one endpoint map per normalized country or language code.
            countryGroups = parseLocaleMap(locale.optJSONObject("country"));
            languageGroups = parseLocaleMap(locale.optJSONObject("language"));
        }

        List<MenuGroup> deviceGroups = null;
        List<MenuItem2> versions = null;
        final JSONObject refirect = root.optJSONObject("redirect");
        if (refirect != null)
        {
            deviceGroups = parseDevices(refirect.optJSONArray("devices"));
            versions = parseVersions(refirect.optJSONArray("versions"));
        }

        final ConfigTreeImpl result = new ConfigTreeImpl();
        // Country maps go to menus, language maps to actions, device redirects to groups and
        // version redirects to items.
        result.endpoints = endpoints;
        result.menus = countryGroups;
        result.actions = languageGroups;
        result.groups = deviceGroups;
        result.items = versions;
        return result;
    }

    /**
     * Builds one endpoint map per key of the given object, starting each from a null reader result
     * so that codes never share entries. Keys whose arrays hold no valid endpoint are skipped, and
     * null input or no usable key gives null.
     */
    private NamedMapImpl<NamedMap<Endpoint>> parseLocaleMap(JSONObject json) throws JSONException
    {
        NamedMapImpl<NamedMap<Endpoint>> result = null;
        if (json != null)
        {
            for (final Iterator<?> keys = json.keys(); keys.hasNext(); )
            {
                final String key = keys.next().toString();
                final JSONArray items = json.optJSONArray(key);
                final NamedMapImpl<Endpoint> mapItems = reader.readItems(null, items);
                if (mapItems != null)
                {
                    if (result == null)
                        result = new NamedMapImpl<>();
                    // The map key is lowercased with Locale.US, so the result does not depend on
                    // the device locale, and hyphens become underscores, while name keeps the raw
                    // key. For example "pt-BR" is stored under "pt_br" with name "pt-BR".
                    final String mapKey = normalizeKey(key != null ? key.toLowerCase(Locale.US) : null);
                    mapItems.id = mapKey;
                    mapItems.name = key;
                    result.put(mapKey, mapItems);
                }
            }
        }
        return result;
    }

    private String normalizeKey(String key)
    {
        // TextUtils.isEmpty treats null and "" alike, so both come back unchanged.
        if (!TextUtils.isEmpty(key))
        {
            key = key.replace("-", "_");
        }
        return key;
    }

    /**
     * Flattens each redirect object into one MenuGroupImpl per non-blank entry of its "deviceId"
     * object, so one URL can yield several items with the same id. For example {"url":" u
     * ","deviceId":{"a":"x","b":" "}} yields a single item with id "u", label "x" and extra "a".
     * Objects without a non-blank url or a deviceId object contribute nothing.
     */
    private List<MenuGroup> parseDevices(JSONArray json)
    {
        List<MenuGroup> result = null;
        if (json != null)
        {
            for (int i = 0, length = json.length(); i < length; ++i)
            {
                final JSONObject value = json.optJSONObject(i);
                if (value != null)
                {
                    String url = value.optString("url");
                    if (url != null && (url = url.trim()).length() != 0)
                    {
                        final JSONObject map = value.optJSONObject("deviceId");
                        if (map != null)
                        {
                            for (final Iterator<?> keys = map.keys(); keys.hasNext(); )
                            {
                                final String key = keys.next().toString();
                                String type = map.optString(key);
                                if (type != null && (type = type.trim()).length() != 0)
                                {
                                    final MenuGroupImpl item = new MenuGroupImpl();
                                    item.id = url;
                                    item.label = type;
                                    item.extra = key;
                                    if (result == null)
                                        result = new ArrayList<>();
                                    result.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Works like parseDevices but reads a "numbers" array instead. Each element that is non-blank
     * after trimming becomes a MenuItemImpl, with the trimmed url as id and the number string as
     * label. For example {"url":"u","numbers":["1"," ",2]} gives two items labelled "1" and "2".
     */
    private List<MenuItem2> parseVersions(JSONArray json)
    {
        List<MenuItem2> result = null;
        if (json != null)
        {
            for (int i = 0, length = json.length(); i < length; ++i)
            {
                final JSONObject value = json.optJSONObject(i);
                if (value != null)
                {
                    String url = value.optString("url");
                    if (url != null && (url = url.trim()).length() != 0)
                    {
                        final JSONArray map = value.optJSONArray("numbers");
                        if (map != null)
                        {
                            for (int k = 0, count = map.length(); k < count; ++k)
                            {
                                String number = map.optString(k);
                                if (number != null && (number = number.trim()).length() != 0)
                                {
                                    final MenuItemImpl item = new MenuItemImpl();
                                    item.id = url;
                                    item.label = number;
                                    if (result == null)
                                        result = new ArrayList<>();
                                    result.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Holds the factory used for endpoint parsing and is shared by both loaders. Its methods build
     * results lazily and return null, or the map passed in, when nothing valid is found.
     */
    static final class ConfigReader
    {
        private final JsonFactory factory;

        ConfigReader(JsonFactory factory)
        {
            this.factory = factory;
        }

        /**
         * Reads an array of group objects into a map of endpoint maps. Each entry is keyed by the
         * group's trimmed id, or by its trimmed name when the id is blank. Groups with neither, or
         * with no valid endpoint in "items", are dropped.
         */
        NamedMapImpl<NamedMap<Endpoint>> readGroupMap(final JSONArray json) throws JSONException
        {
            NamedMapImpl<NamedMap<Endpoint>> result = null;
            if (json != null)
            {
                for (int i = 0, length = json.length(); i < length; ++i)
                {
                    final JSONObject item = json.optJSONObject(i);
                    if (item != null)
                    {
                        final String id = item.optString("id");
                        final String name = item.optString("name");
                        String key = id == null || id.trim().length() == 0 ? name : id;
                        if (key != null && (key = key.trim()).length() != 0)
                        {
                            final JSONArray items = item.optJSONArray("items");
                            final NamedMapImpl<Endpoint> mapItems = readItems(null, items);
                            if (mapItems != null)
                            {
                                if (result == null)
                                    result = new NamedMapImpl<>();
                                mapItems.id = key;
                                // name stays the untrimmed optString result, which is "" when the
                                // group had only an id.
                                mapItems.name = name;
                                result.put(key, mapItems);
                            }
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Adds each valid endpoint in items to result, keyed by its trimmed nlid, and creates the
         * map only when the first one is found. A null array, or one with no valid objects,
         * returns result as passed in, possibly null.
         */
        NamedMapImpl<Endpoint> readItems(NamedMapImpl<Endpoint> result, final JSONArray items) throws JSONException
        {
            if (items != null)
            {
                for (int i = 0, length = items.length(); i < length; ++i)
                {
                    final JSONObject json = items.optJSONObject(i);
                    final EndpointImpl item = readItem(json);
                    if (item != null)
                    {
                        if (result == null)
                            result = new NamedMapImpl<>();
                        result.put(item.nlId, item);
                    }
                }
            }
            return result;
        }

        /**
         * Builds an endpoint only for an object whose "nlid" is non-blank after trimming; anything
         * else yields null, which readItems skips.
         */
        EndpointImpl readItem(JSONObject json) throws JSONException
        {
            EndpointImpl result = null;
            if (json != null)
            {
                String nlId = json.optString("nlid");
                if (nlId != null && (nlId = nlId.trim()).length() != 0)
                {
                    // A new scope per endpoint ties the naming of the url and params values to
                    // this endpoint's nlid.
                    final UrlScope scope = new UrlScope(factory, nlId);
                    result = new EndpointImpl();
                    result.nlId = nlId;
                    result.enabled = isEnabled(json);
                    String url = json.optString("url");
                    if (url != null && (url = url.trim()).length() != 0)
                    {
                        // A blank or missing url leaves the field unset rather than storing an
                        // empty value.
                        result.url = scope.createPrimitive(url);
                    }
                    final Object params = json.opt("params");
                    if (params != null)
                    {
                        // params may be any JSON value; passing the scope as factory means every
                        // object, array and primitive built for it is created through the scope.
                        result.params = parseValue(params, null, null, null, null, scope);
                    }
                }
            }
            return result;
        }

        /**
         * "enabled" wins when it is present as a boolean; otherwise "enable" is consulted, and
         * true is the default. So {"enable":false} disables the entry, but
         * {"enabled":true,"enable":false} stays enabled.
         */
        static boolean isEnabled(JSONObject json)
        {
            return json.optBoolean("enabled", json.optBoolean("enable", true));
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
                // At the top call obj is null, so the new object becomes the flat store for the
                // whole tree. Each deeper object is stored, then serves only as root for its own
                // children.
                if (obj == null)
                    obj = (JsonObject) result;
                else
                {
                    storeValue(name, localName, obj, root, result);
                }

                for (final Iterator<String> i = json.keys(); i.hasNext(); )
                {
                    final String key = i.next();
                    // Each key extends the dotted path. For {"a":{"b":1}}, the top object gets
                    // entries "a" and "a.b", while the object under "a" holds "b".
                    parseValue(json.get(key), name != null ? name + "." + key : key,
                            key, obj, (JsonObject) result, factory);
                }
            }
            else if (value instanceof JSONArray)
            {
                try
                {
                    // Arrays are converted whole by JsonParser, so their elements get no
                    // dotted-path entries; a parse failure is rethrown as JSONException so it
                    // reaches the loader's error path.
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
            // The has check keeps the first value stored under a dotted name, for example when a
            // literal key "a.b" and a nested a→b both occur.
            if (!obj.has(name))
                obj.put2(name, value);
            // For direct children of the top object, root and obj are the same object, whose local
            // and dotted names coincide, so the second put is skipped.
            if (root != obj)
                root.put2(localName, value);
        }
    }

    /**
     * Reads a JSON document whose "group" array nests groups of groups of endpoint maps, keyed at
     * each level by trimmed id or name.
     */
    public static final class GroupConfigLoader implements NestedErrors
    {
        private final JSONObject rootObject;
        private final String json;
        private final ConfigReader reader;

        public GroupConfigLoader(String json, JsonFactory factory)
        {
            reader = new ConfigReader(factory);
            this.json = json;
            rootObject = null;
        }

        @Override
        public NestedMenuMap load() throws NestedParseException
        {
            try
            {
                // rootObject is always null after the shown constructor, so the stored string is
                // parsed on each load call.
                return readGroups(rootObject != null ? rootObject : new JSONObject(json));
            }
            catch (JSONException e)
            {
                throw new NestedParseException(e);
            }
        }

        private NestedMenuMap readGroups(JSONObject obj) throws JSONException
        {
            NestedMenuMap result = null;
            // A document with "enabled" or "enable" set to false yields null without reading any
            // group.
            if (ConfigReader.isEnabled(obj))
            {
                JSONArray groups = obj.optJSONArray("group");
                if (groups != null)
                {
                    for (int i = 0, length = groups.length(); i < length; ++i)
                    {
                        JSONObject group = groups.optJSONObject(i);
                        if (group != null)
                        {
                            final String id = group.optString("id");
                            final String name = group.optString("name");
                            // Same key rule as readGroupMap: a blank id falls back to name. A
                            // group with neither, or whose items yield nothing, is skipped.
                            String title = id == null || id.trim().length() == 0 ? name : id;
                            if (title != null && (title = title.trim()).length() != 0)
                            {
                                final JSONArray items = group.optJSONArray("items");
                                final NamedMapImpl<NamedMap<Endpoint>> mapItems = reader.readGroupMap(items);
                                if (mapItems != null)
                                {
                                    if (result == null)
                                        result = new NestedMenuMap();
                                    mapItems.id = title;
                                    mapItems.name = name;
                                    result.put(title, mapItems);
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Factory wrapper that names each value reported to onCreated after the string it was given;
     * readItem passes the endpoint's nlid as that string.
     */
    static final class UrlScope extends HookedJsonFactory
    {
        private final String url;

        UrlScope(JsonFactory factory, String url)
        {
            super(factory);
            this.url = url;
        }

        @Override
        protected void onCreated(NamedJsonValue json)
        {
            // The base hook runs first, so this name is applied after whatever the base handling
            // does.
            super.onCreated(json);
            json.setName(url);
        }
    }
}
