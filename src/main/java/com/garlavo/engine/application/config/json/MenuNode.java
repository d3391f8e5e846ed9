/*
 * Holds one parsed menu entry and exposes it through ConfigNode, mapping each accessor onto a
 * field: type, id, title text, portrait image, uiView, parent, the selected child and the children
 * list. Parameters are looked up in params by name, and equality is delegated to
 * NodeUtils.nodesEqual.
 */
package com.garlavo.engine.application.config.json;

import com.garlavo.engine.application.data.JsonValue;
import com.garlavo.engine.application.config.ConfigNode;

import java.util.List;

public class MenuNode implements ConfigNode
{
    public String id;
    public JsonValue title;
    public JsonValue description;
    public Property portraitImage;
    public Property secondaryImage;
    public String provider;
    public String uiView;
    public JsonValue params;
    public NodeType type;
    public ConfigNode parent;
    public transient ConfigNode selected;
    public transient List<ConfigNode> children;

    @Override
    public NodeType getConfiguration()
    {
        return type;
    }

    @Override
    public String getName()
    {
        return id;
    }

    @Override
    public String getLabel()
    {
        return title != null ? title.asString() : null;
    }

    @Override
    public ConfigNode.Property getAttribute()
    {
        return portraitImage;
    }

    @Override
    public String getType()
    {
        return uiView;
    }

    @Override
    public String getChildByName(String name)
    {
        final JsonValue value = findParam(name);
        // Text is returned only when the found value reports hasType(1); any other value gives
        // null.
        return value != null && value.hasType(1) ? value.asString() : null;
    }

    public JsonValue findParam(String name)
    {
        // A null name or absent params skips the lookup, and the possibly null result goes through
        // JsonValue.JsonValues.orUndefined rather than being returned directly.
        final JsonValue value = name != null && params != null ? params.get(name) : null;
        return JsonValue.JsonValues.orUndefined(value);
    }

    @Override
    public ConfigNode getParent()
    {
        return parent;
    }

    @Override
    public ConfigNode getRoot()
    {
        // Returns the child chosen as selected during loading, not the top of the tree.
        return selected;
    }

    @Override
    public List<ConfigNode> getChildren()
    {
        return children;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ConfigNode && NodeUtils.nodesEqual(this, (ConfigNode) o);
    }

    /**
     * Pairs a local image key with a remote url; either may be null when neither of its JSON keys
     * had a non-blank value.
     */
    public static class ImageSource implements ConfigNode.Property
    {
        public String key;
        public String url;

        public ImageSource()
        {
        }

        public ImageSource(String key, String url)
        {
            this.key = key;
            this.url = url;
        }

        @Override
        public String getName()
        {
            return key;
        }

        @Override
        public String getValue()
        {
            return url;
        }
    }
}
