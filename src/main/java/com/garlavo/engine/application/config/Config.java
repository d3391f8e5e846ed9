/*
 * Read-only view of a parsed configuration: top-level params by key, pages by id, and tabs in
 * lists keyed by group, where XmlConfigParser uses a null key for tabs without a group.
 */
package com.garlavo.engine.application.config;

import com.garlavo.engine.application.data.JsonPrimitive;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface Config {

	static interface PageEntry extends Serializable {

		/**
		 * @return the page id
		 */
		public String getId();

		/**
		 * @return the class name
		 */
		public String getName();
	}

	static interface TabEntry extends Serializable {

		public String getId();

		public String getStyle();
	}

	public Map<String, JsonPrimitive> getParams();

	public Map<String, PageEntry> getPages();

	public Map<String, List<TabEntry>> getTabs();

}
