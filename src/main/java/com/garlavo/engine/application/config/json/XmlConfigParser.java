/*
 * Builds a ConfigImpl from an Android XML resource by walking pull-parser events. The setters must
 * supply the resources and all three factories before build runs, because parse reads the
 * resources and the page, tab and value factories are called whenever those elements or attributes
 * appear. Start tags go to parseElement and end tags go to endElement. Both use the shared fields
 * section, group, currentTab and currentPage to decide where a nested page or param is stored. An
 * include element parses another resource into the same result, and parseInclude saves and
 * restores this state around that call.
 */
package com.garlavo.engine.application.config.json;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.garlavo.engine.application.config.Config;
import com.garlavo.engine.application.config.ConfigRuntimeExceptions;
import com.garlavo.engine.application.data.JsonFactory;
import com.garlavo.engine.application.data.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlConfigParser implements ConfigRuntimeExceptions {

	// Core
	private Resources resources;

	private int resId;

	private JsonFactory valueFactory;

	private ConfigImpl.TabFactory tabFactory;

	private ConfigImpl.PageFactory pageFactory;

	// Internals
	private int section = 0;

	/**
	 * Trimmed group attribute of the open tabs element, copied onto each new tab and used as its
	 * key in result.tabs; null when the attribute is absent.
	 */
	private String group;

	/**
	 * The tab element that is open; while it is set, a nested page only adds its id to this tab,
	 * and a nested param goes to this tab unless a page is also open.
	 */
	private ConfigImpl.TabImpl currentTab;

	/**
	 * Page created inside a pages section, which receives nested params; it stays null when that
	 * page's id was blank.
	 */
	private ConfigImpl.PageImpl currentPage;

	public XmlConfigParser() {
	}

	public XmlConfigParser setResId(int resId) {
		this.resId = resId;
		return this;
	}

	public XmlConfigParser setResources(Resources res) {
		resources = res;
		return this;
	}

	public XmlConfigParser setValueFactory(JsonFactory factory) {
		valueFactory = factory;
		return this;
	}

	public XmlConfigParser setTabFactory(ConfigImpl.TabFactory factory) {
		tabFactory = factory;
		return this;
	}

	public XmlConfigParser setPageFactory(ConfigImpl.PageFactory factory) {
		pageFactory = factory;
		return this;
	}

	/**
	 * Parses into a new ConfigImpl on each call; because reset runs after every parse, the same
	 * builder can be used again.
	 */
	public ConfigImpl build() {
		return parse(resId, new ConfigImpl());
	}

	/**
	 * Loops from the parser's current event to END_DOCUMENT; a null parser leaves result
	 * unchanged, and resource, IO and pull-parser errors are rethrown wrapped in
	 * WrappedRuntimeException.
	 */
	private ConfigImpl parse(int resId, ConfigImpl result) {
		XmlResourceParser parser = null;
		try {
			parser = resources.getXml(resId);
			if (parser != null) {
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String name = parser.getName();
						// Names are matched case-insensitively, so "Include" and "INCLUDE" are
						// treated as include elements too.
						if (!"include".equalsIgnoreCase(name)) {
							parseElement(parser, name, result);
						} else {
							parseInclude(parser, result);
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						String name = parser.getName();
						// The end tag of an include is skipped, so it never changes section or the
						// current tab or page.
						if (!"include".equalsIgnoreCase(name)) {
							endElement(name);
						}
					}
					eventType = parser.next();
				}
			}
		} catch (Resources.NotFoundException | IOException | XmlPullParserException e) {
			throw new WrappedRuntimeException(e);
		} finally {
			// Runs after every parse; parseInclude restores the includer's section, tab, page
			// and group state afterwards.
			reset();
			// Closed in the finally block, so the resource parser is released even when parsing
			// throws.
			if (parser != null) {
				parser.close();
			}
		}
		// Returns the object that was passed in, so included resources add to the same maps as
		// their includer.
		return result;
	}

	/**
	 * section is 0 outside any list, 1 inside params, 2 inside pages and 3 inside tabs; elements
	 * that are not recognised are ignored.
	 */
	private void parseElement(XmlResourceParser parser, String name, ConfigImpl result) {
		if ("params".equalsIgnoreCase(name)) {
			section = 1;
		} else if ("pages".equalsIgnoreCase(name)) {
			section = 2;
		} else if ("tabs".equalsIgnoreCase(name)) {
			// parseTabs always returns true, so opening tabs always sets section 3.
			if (parseTabs(parser)) {
				section = 3;
			}
		} else if ("page".equalsIgnoreCase(name)) {
			// Inside a tab, a page element is only a reference: its id attribute is trimmed and
			// appended to the tab's pageIds, and no PageImpl is created.
			if (currentTab != null) {
				addPage(parser.getIdAttribute(), currentTab);
			} else if (section == 2) {
				currentPage = parsePage(parser, result);
			}
		} else if ("tab".equalsIgnoreCase(name)) {
			if (section == 3) {
				currentTab = parseTab(parser, result);
			}
		} else if ("param".equalsIgnoreCase(name)) {
			// Order of precedence is the open page, then the open tab, then the top-level map in
			// any section; for example, a param inside tab t in a tabs section goes only to t's
			// params, and a param with section 0 is dropped.
			if (currentPage != null) {
				currentPage.params = parseParams(parser, currentPage.params);
			} else if (currentTab != null) {
				currentTab.params = parseParams(parser, currentTab.params);
			} else if (section != 0) {
				result.params = parseParams(parser, result.params);
			}
		}
	}

	/**
	 * Closing a page or a tab does not change section, so params that follow still reach the
	 * top-level map until the enclosing list is closed.
	 */
	private void endElement(String name) {
		if ("params".equalsIgnoreCase(name)) {
			section = 0;
		} else if ("pages".equalsIgnoreCase(name)) {
			section = 0;
		} else if ("tabs".equalsIgnoreCase(name)) {
			section = 0;
			group = null;
		} else if ("page".equalsIgnoreCase(name)) {
			currentPage = null;
		} else if ("tab".equalsIgnoreCase(name)) {
			currentTab = null;
		}
	}

	/**
	 * Runs in the finally block of every parse, including nested ones, which is why parseInclude
	 * has to put the includer's state back afterwards.
	 */
	private void reset() {
		section = 0;
		currentTab = null;
		currentPage = null;
		group = null;
	}

	/**
	 * The included resource comes from the include element's id attribute read as a resource id,
	 * or 0 when that attribute is absent.
	 */
	private void parseInclude(XmlResourceParser parser, ConfigImpl result) {
		int resId = parser.getIdAttributeResourceValue(0);
		// Saved before the nested parse, whose finally block clears these fields.
		int savedSection = section;
		String savedGroup = group;
		ConfigImpl.TabImpl savedTab = currentTab;
		ConfigImpl.PageImpl savedPage = currentPage;
		try {
			parse(resId, result);
		} finally {
			section = savedSection;
			group = savedGroup;
			currentTab = savedTab;
			currentPage = savedPage;
		}
	}

	/**
	 * If more than one group attribute appears the last one wins, and with none the previous group
	 * value stays; this is null after an earlier tabs element closes.
	 */
	private boolean parseTabs(XmlResourceParser parser) {
		int size = parser.getAttributeCount();
		String name;
		for (int i = 0; i < size; i++) {
			name = parser.getAttributeName(i);
			if ("group".equalsIgnoreCase(name)) {
				group = readAttribute(parser, i);
			}
		}
		return true;
	}

	/**
	 * Stores the page in result.pages under its trimmed id, where a later page with the same id
	 * replaces the earlier one; returns null and stores nothing when the id is missing or blank.
	 */
	private ConfigImpl.PageImpl parsePage(XmlResourceParser parser, ConfigImpl result) {
		ConfigImpl.PageImpl page = pageFactory.newPage();
		int size = parser.getAttributeCount();
		String name;
		for (int i = 0; i < size; i++) {
			name = parser.getAttributeName(i);
			if ("id".equalsIgnoreCase(name)) {
				page.id = readAttribute(parser, i);
			} else if ("name".equalsIgnoreCase(name)) {
				page.name2 = readValue(parser, i, false);
			} else if ("className".equalsIgnoreCase(name)) {
				page.className = readAttribute(parser, i);
			}
		}
		if (page.id == null || (page.id = page.id.trim()).length() == 0) {
			return null;
		} else {
			if (result.pages == null) {
				result.pages = new HashMap<>();
			}
			result.pages.put(page.id, page);
			return page;
		}
	}

	/**
	 * Unlike a page, a tab is stored even without an id; it is appended to the list for its group,
	 * and HashMap accepts the null key used for ungrouped tabs.
	 */
	private ConfigImpl.TabImpl parseTab(XmlResourceParser parser, ConfigImpl result) {
		ConfigImpl.TabImpl tab = tabFactory.newTab();
		tab.group = group;
		int size = parser.getAttributeCount();
		String name;
		String value;
		for (int i = 0; i < size; i++) {
			name = parser.getAttributeName(i);
			if ("id".equalsIgnoreCase(name)) {
				tab.id = readAttribute(parser, i);
			} else if ("text".equalsIgnoreCase(name)) {
				tab.text = readValue(parser, i, false);
			} else if ("style".equalsIgnoreCase(name)) {
				tab.style = readAttribute(parser, i);
			} else if ("pages".equalsIgnoreCase(name)) {
				// A pages value of "a, b,,c" adds a, b and c, because addPage trims each part and
				// skips empty ones.
				value = readAttribute(parser, i);
				if (value != null) {
					String[] ids = value.split(",");
					for (String id : ids) {
						addPage(id, tab);
					}
				}
			}
		}
		List<Config.TabEntry> groups;
		if (result.tabs == null) {
			groups = null;
			result.tabs = new HashMap<>();
		} else {
			groups = result.tabs.get(group);
		}
		if (groups == null) {
			groups = new ArrayList<>();
			result.tabs.put(group, groups);
		}
		groups.add(tab);
		return tab;
	}

	/**
	 * One param element adds one entry, and only when a key is present and the value attribute
	 * exists and yields a non-null primitive; a repeated key overwrites the earlier value, and the
	 * map that is returned, which may be new, must be assigned back by the caller.
	 */
	private Map<String, JsonPrimitive> parseParams(XmlResourceParser parser,
			Map<String, JsonPrimitive> result) {
		int size = parser.getAttributeCount();
		String name;
		String key = null;
		JsonPrimitive value = null;
		for (int i = 0; i < size; i++) {
			name = parser.getAttributeName(i);
			if ("key".equalsIgnoreCase(name)) {
				key = readAttribute(parser, i);
			} else if ("value".equalsIgnoreCase(name)) {
				// Passing true means a blank value still reaches createPrimitive, as null.
				value = readValue(parser, i, true);
			}
		}
		if (key != null && value != null) {
			if (result == null) {
				result = new HashMap<>();
			}
			result.put(key, value);
		}
		return result;
	}

	/**
	 * Ignores null or blank ids, keeps duplicates, and sets firstPage only on the first id
	 * accepted.
	 */
	private void addPage(String id, ConfigImpl.TabImpl tab) {
		if (id != null && (id = id.trim()).length() > 0) {
			if (tab.firstPage == null) {
				tab.firstPage = id;
			}
			List<String> ids;
			if (tab.pageIds == null) {
				tab.pageIds = ids = new ArrayList<>();
			} else {
				ids = tab.pageIds;
			}
			ids.add(id);
		}
	}

	/**
	 * A missing or blank attribute arrives here as null; with nullable false the factory is not
	 * called and null is returned.
	 */
	private JsonPrimitive readValue(XmlResourceParser parser, int i, boolean nullable) {
		String value = readAttribute(parser, i);
		if (!nullable && value == null) {
			return null;
		}
		return valueFactory.createPrimitive(value);
	}

	/**
	 * Trims the value and turns an empty result into null, so " x " gives "x" and "  " gives null.
	 */
	private static String readAttribute(XmlResourceParser parser, int i) {
		String result = parser.getAttributeValue(i);
		return result != null ? ((result = result.trim()).length() != 0 ? result : null) : null;
	}

}
