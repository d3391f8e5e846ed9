/*
 * Plain mutable holder for a Configuration2 tree, whose getters return the public fields as they
 * are. Named maps are LinkedHashMaps carrying an id and a name, so iteration follows insertion
 * order. Every nested class has a public no-arg constructor and public fields, so a caller can
 * create and fill each one directly.
 */
package com.garlavo.engine.application.config.json;

import com.garlavo.engine.application.config.Configuration2;
import com.garlavo.engine.application.data.JsonValue;

import java.util.LinkedHashMap;
import java.util.List;

public class ConfigTreeImpl implements Configuration2 {
	public NamedMap<Endpoint> endpoints;

	public NamedMap<NamedMap<Endpoint>> menus;

	public NamedMap<NamedMap<Endpoint>> actions;

	public List<MenuGroup> groups;

	public List<MenuItem2> items;

	@Override
	public NamedMap<Endpoint> getEndpoints() {
		return endpoints;
	}

	@Override
	public NamedMap<NamedMap<Endpoint>> getMenus() {
		return menus;
	}

	@Override
	public NamedMap<NamedMap<Endpoint>> getActions() {
		return actions;
	}

	@Override
	public List<MenuGroup> getGroups() {
		return groups;
	}

	@Override
	public List<MenuItem2> getItems() {
		return items;
	}

	public static class EndpointImpl implements Endpoint {
		/**
		 * Not exposed through Endpoint; toString is the only method that reads it.
		 */
		public String nlId;

		public boolean enabled;

		public JsonValue url;

		public JsonValue params;

		@Override
		public boolean isEnabled() {
			return enabled;
		}

		@Override
		public JsonValue getUrl() {
			return url;
		}

		@Override
		public JsonValue getParams() {
			return params;
		}

		/**
		 * Renders every field, including nlId, with null fields printed as "null".
		 */
		@Override
		public String toString() {
			return "{nlid=" + nlId + ",enabled=" + enabled + ",url=" + url + ",params=" + params + "}";
		}
	}

	public static class MenuGroupImpl implements MenuGroup {
		public String id;

		public String extra;

		public String label;

		public MenuGroupImpl() {
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public String getId() {
			return id;
		}
	}

	public static class MenuItemImpl implements MenuItem2 {
		public String id;

		public String label;

		public MenuItemImpl() {
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public String getId() {
			return id;
		}
	}

	/**
	 * Iteration follows insertion order, so entries come back in the order they were put, and id
	 * and name are kept apart from the entries.
	 */
	public static class NamedMapImpl<T> extends LinkedHashMap<String, T> implements NamedMap<T> {

		public String id;

		public String name;

		public NamedMapImpl() {
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	/**
	 * Concrete class for the three-level NestedMap type, which adds nothing beyond its generic
	 * parameters.
	 */
	public static class NestedMenuMap extends
			NamedMapImpl<NamedMap<NamedMap<Endpoint>>> implements NestedMap {
		public NestedMenuMap() {
		}
	}
}
