/*
 * Describes a menu configuration tree: endpoints by key, menus and actions as two-level maps that
 * end in endpoints, and flat lists of groups and items, each identified by an id.
 */
package com.garlavo.engine.application.config;

import com.garlavo.engine.application.data.JsonValue;

import java.util.List;
import java.util.Map;

public interface Configuration2 {

	public static interface Identifiable {

		public String getId();
	}

	public static interface MenuGroup extends Identifiable {

		public String getLabel();

	}

	public static interface MenuItem2 extends Identifiable {

		public String getLabel();
	}

	public static interface Endpoint {

		public boolean isEnabled();

		public JsonValue getUrl();

		public JsonValue getParams();
	}

	/**
	 * A String-keyed map that also carries its own id and name; ConfigTreeImpl.NamedMapImpl backs
	 * it with a LinkedHashMap.
	 */
	public static interface NamedMap<T> extends Map<String, T> {

		public String getId();

		public String getName();
	}

	/**
	 * Three map levels deep, with Endpoint values at the innermost level.
	 */
	public static interface NestedMap extends
			NamedMap<NamedMap<NamedMap<Endpoint>>> {
	}

	public NamedMap<Endpoint> getEndpoints();

	public NamedMap<NamedMap<Endpoint>> getMenus();

	public NamedMap<NamedMap<Endpoint>> getActions();

	public List<MenuGroup> getGroups();

	public List<MenuItem2> getItems();
}
