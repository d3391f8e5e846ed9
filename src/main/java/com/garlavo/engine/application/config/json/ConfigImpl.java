/*
 * Mutable holder that XmlConfigParser fills field by field; the getters return the public maps
 * directly, so each map stays null until the parser first stores something into it.
 */
package com.garlavo.engine.application.config.json;

import com.garlavo.engine.application.config.Config;
import com.garlavo.engine.application.data.JsonPrimitive;
import com.garlavo.engine.application.data.JsonValue;

import java.util.List;
import java.util.Map;

public class ConfigImpl implements Config {
	public Map<String, JsonPrimitive> params;

	public Map<String, PageEntry> pages;

	public Map<String, List<TabEntry>> tabs;

	/**
	 * PageImpl and TabImpl are abstract, so the parser gets its concrete instances from these
	 * factories.
	 */
	public static interface TabFactory {
		public TabImpl newTab();
	}

	public static interface PageFactory {
		public PageImpl newPage();
	}

	public static abstract class PageImpl implements PageEntry {
		public String id;

		/**
		 * Read from the name attribute, but getName does not return it; getName returns className.
		 */
		public JsonValue name2;

		public String className;

		public Map<String, JsonPrimitive> params;

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return className;
		}
	}

	public static abstract class TabImpl implements TabEntry {
		public String id;

		public String group;

		public JsonValue text;

		public String style;

		/**
		 * Set to the first id that addPage accepts and never replaced by later ids.
		 */
		public String firstPage;

		/**
		 * Page ids in document order, with duplicates kept.
		 */
		public List<String> pageIds;

		public Map<String, JsonPrimitive> params;

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getStyle() {
			return style;
		}
	}

	public Map<String, JsonPrimitive> getParams() {
		return params;
	}

	public Map<String, PageEntry> getPages() {
		return pages;
	}

	public Map<String, List<TabEntry>> getTabs() {
		return tabs;
	}
}
