/*
 * Tests the engine's configuration layers under an application that saves country CO and language
 * es_CO before it starts and sets up no network client. applyRemoteConfiguration repeats the
 * launch steps. It parses the feed JSON, lets FeedTestingLoader find the testings URL, parses the
 * testing groups and installs both into the ConfigManager singleton. The first test reads values
 * before and after that step through the built-in, base, country, language, testing-selection,
 * localization-slot and menu layers. The others check redirects by device id and version pattern,
 * and the notifications of the cache and rewrite managers.
 */
package com.garlavo.engine.application.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garlavo.common.RewriteManager;
import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.config.Config;
import com.garlavo.engine.application.config.ConfigNode;
import com.garlavo.engine.application.config.Configuration2;
import com.garlavo.engine.application.config.json.JsonConfigLoader;
import com.garlavo.engine.application.config.json.MenuLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The built-in XML and the remote JSON configuration, loaded through ConfigManager the way
 * LaunchManager's launch job does, read back through each lookup layer.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = ConfigManagerTest.TestApplication.class)
public class ConfigManagerTest {

    /**
     * The engine's application with a saved country ("co") and language ("es_co") choice.
     */
    public static class TestApplication extends BaseApplication {
        @Override
        public void onCreate() {
            // Written before super.onCreate, so the saved country and language are already there
            // when the base application starts its modules.
            getSharedPreferences("lib.preferences.manager.configuration", Context.MODE_PRIVATE).edit()
                    .putString("lib.preferences.key.manager.configuration.county", "CO")
                    .putString("lib.preferences.key.manager.configuration.language", "es_CO")
                    .commit();
            super.onCreate();
        }

        /**
         * No HTTP client: the remote documents are handed to the loaders directly.
         */
        @Override
        protected void initNetwork() {
        }
    }

    /**
     * ${host} in urls and params is filled from the nl.app.settings params. nl.service.off is
     * disabled. nl.service.app is overridden for country CO and language es; the en entry never
     * applies, because the saved language is Spanish.
     */
    static final String FEED = "{"
            + "\"base\":{\"services\":["
            + "{\"nlid\":\"nl.app.settings\",\"params\":{\"debugLog\":\"true\",\"host\":\"http://127.0.0.1:8089\"}},"
            + "{\"nlid\":\"nl.feed.menu\",\"url\":\"${host}/menu.json\"},"
            + "{\"nlid\":\"nl.feed.standings\",\"url\":\"${host}/standings/${leagueId}.json\"},"
            + "{\"nlid\":\"nl.feed.testings\",\"url\":\"http://127.0.0.1:8089/testings.json\"},"
            + "{\"nlid\":\"nl.service.off\",\"url\":\"http://127.0.0.1:8089/off\",\"enabled\":false},"
            + "{\"nlid\":\"nl.service.app\",\"url\":\"http://127.0.0.1:8089/base\","
            + "\"params\":{\"greeting\":\"base\",\"lang\":\"base\",\"email\":{\"enable\":\"true\"}}}],"
            + "\"other\":[{\"nlid\":\"nl.app.info\",\"params\":{\"nlurl\":\"${host}/info\"}}]},"
            + "\"locale\":{"
            + "\"country\":{\"CO\":[{\"nlid\":\"nl.service.app\",\"params\":{\"greeting\":\"country\"}}]},"
            + "\"language\":{\"es\":[{\"nlid\":\"nl.service.app\",\"url\":\"http://127.0.0.1:8089/es\","
            + "\"params\":{\"greeting\":\"language\",\"lang\":\"es\"}}],"
            + "\"en\":[{\"nlid\":\"nl.service.app\",\"url\":\"http://127.0.0.1:8089/en\"}]}}}";

    /**
     * One testing group, server, whose staging item replaces only the url of nl.service.app.
     */
    static final String TESTINGS = "{\"enabled\":true,\"group\":[{\"id\":\"server\",\"items\":["
            + "{\"id\":\"staging\",\"items\":[{\"nlid\":\"nl.service.app\",\"url\":\"http://127.0.0.1:8089/staging\"}]}]}]}";

    /**
     * Home carries params; News carries none.
     */
    static final String MENU = "{\"type\":\"menu\",\"id\":\"root\",\"items\":["
            + "{\"type\":\"menuitem\",\"id\":\"kHome\",\"title\":\"Home\",\"uiView\":\"home\","
            + "\"params\":{\"ad\":\"true\",\"showLogo\":\"false\"}},"
            + "{\"type\":\"menuitem\",\"id\":\"kNews\",\"title\":\"News\",\"uiView\":\"news\"}]}";

    /**
     * The steps of LaunchManager.LaunchJob.runLaunch: fetch result parsed by JsonConfigLoader,
     * FeedTestingLoader, the testing groups through GroupConfigLoader, then ApplyFeedJob.
     */
    static ConfigManager applyRemoteConfiguration(String feed, String testings) throws Exception {
        // FEED has no redirect section, so the name "device-1" and version "1.0" match nothing and
        // the loader stays in feed mode.
        ConfigManager.FeedTestingLoader cb = new ConfigManager.FeedTestingLoader(
                ConfigManager.ConfigAccess.getDefaultString("dynamic_configuration_feed"));
        cb.setConfigName("device-1");
        cb.setTestingName("1.0");
        cb.setConfiguration(new JsonConfigLoader(feed, ConfigManager.ConfigAccess.getValueFactory()).load());
        // After the first load, the feed value is the nl.feed.testings url, which is the next
        // document the launch fetches.
        cb.load();
        assertTrue(cb.isFeedMode());
        assertTrue(cb.hasFeedValue());
        assertEquals("http://127.0.0.1:8089/testings.json", cb.getFeedValue());
        cb.setConfigurationSource(new JsonConfigLoader.GroupConfigLoader(
                testings, ConfigManager.ConfigAccess.getValueFactory()).load());
        // The second load, now with the testing groups, stays in feed mode and yields no
        // localization.
        cb.load();
        assertTrue(cb.isFeedMode());
        assertNull(cb.getLocalization());

        ConfigManager manager = ConfigManager.getInstance();
        // From here on, ConfigAccess lookups see the remote layers.
        manager.setConfiguration(cb.getConfiguration(), cb.getConfigurationSource());
        return manager;
    }

    @Test
    public void readsBuiltInAndRemoteValuesThroughEachLookupLayer() throws Exception {
        // modules registered by the application are found by name
        ConfigManager manager = ConfigManager.getInstance();
        assertNotNull(manager);
        // The registry returns the very instance that getInstance gives.
        assertSame(manager, AppModule.ModuleRegistry.get("lib.manager.configuration"));
        assertTrue(AppModule.ModuleRegistry.get("lib.manager.date") instanceof DateManager);

        // built-in XML: params, pages and tabs
        String feedUrl = ConfigManager.ConfigAccess.getDefaultString("dynamic_configuration_feed");
        assertTrue(feedUrl, feedUrl.startsWith("http://127.0.0.1"));
        // The built-in value; after the remote step nl.app.settings turns it into "true".
        assertEquals("false", ConfigManager.ConfigAccess.getDefaultString("debugLog"));
        Config.PageEntry home = ConfigManager.ConfigAccess.getEntry("home");
        assertEquals("home", home.getId());
        assertTrue(home.getName().endsWith("HomeFragment"));
        List<Config.TabEntry> tabs = ConfigManager.ConfigAccess.getEntries("app.tabs.settings");
        assertFalse(tabs.isEmpty());
        // no remote configuration yet
        assertNull(ConfigManager.ConfigAccess.getValue("nl.service.app"));

        applyRemoteConfiguration(FEED, TESTINGS);

        // base endpoints, with ${x} taken from nl.app.settings and from the request
        assertEquals("http://127.0.0.1:8089/menu.json", ConfigManager.ConfigAccess.getValue("nl.feed.menu"));
        assertEquals("http://127.0.0.1:8089/info", ConfigManager.ConfigAccess.getParam("nl.app.info", "nlurl"));
        // ${leagueId} comes from the request, and liga gives standings/liga.json.
        assertEquals("http://127.0.0.1:8089/standings/liga.json", ConfigManager.ConfigAccess.getValue(
                "nl.feed.standings", ConfigManager.ConfigAccess.RequestFactory.create("leagueId", "liga")));
        // A nested param object is read with a dotted path, so email.enable means
        // params.email.enable.
        assertEquals("true", ConfigManager.ConfigAccess.getParam("nl.service.app", "email.enable"));
        // a disabled endpoint and an unknown one give nothing
        assertNull(ConfigManager.ConfigAccess.getValue("nl.service.off"));
        assertNull(ConfigManager.ConfigAccess.getParam("nl.service.none", "x"));
        // nl.app.settings overrides the built-in params
        assertEquals("true", ConfigManager.ConfigAccess.getDefaultString("debugLog"));

        // country before language before base; a layer without the value falls through
        assertEquals("country", ConfigManager.ConfigAccess.getParam("nl.service.app", "greeting"));
        assertEquals("es", ConfigManager.ConfigAccess.getParam("nl.service.app", "lang"));
        assertEquals("http://127.0.0.1:8089/es", ConfigManager.ConfigAccess.getValue("nl.service.app"));

        // a testing selection overrides every other layer, until it is removed
        manager.setTestingValue("server", "staging");
        assertEquals("http://127.0.0.1:8089/staging", ConfigManager.ConfigAccess.getValue("nl.service.app"));
        assertEquals("country", ConfigManager.ConfigAccess.getParam("nl.service.app", "greeting"));
        // Selecting null removes the selection, and the language-layer url returns.
        manager.setTestingValue("server", null);
        assertEquals("http://127.0.0.1:8089/es", ConfigManager.ConfigAccess.getValue("nl.service.app"));

        // remote localization in slot 2
        manager.setPropertiesSource(2, new ConfigManager.PropertiesSource.StringPropertiesSource("nl.ui.ok=Vale\n"));
        assertEquals("Vale", ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.ok"));

        // the menu feed, as MenuFeedJob reads it
        ConfigNode menu = new MenuLoader(MENU, ConfigManager.ConfigAccess.getValueFactory()).load();
        ConfigNode item = ConfigNode.NodeUtils.findById(menu, "kHome");
        assertEquals("home", item.getType());
        // As these assertions show, getType gives the item's uiView, getConfiguration gives its
        // node kind and getChildByName reads one of its params.
        assertEquals(ConfigNode.NodeType.MENUITEM, item.getConfiguration());
        assertEquals("true", item.getChildByName("ad"));
        assertEquals("Home", item.getLabel());
        assertSame(item, ConfigNode.NodeUtils.find(menu, item));
    }

    @Test
    public void redirectsByDeviceIdOrVersionPattern() throws Exception {
        // The redirect section has one device rule keyed on deviceId and one version rule with a
        // numbers pattern.
        String feed = "{\"base\":{\"s\":[{\"nlid\":\"nl.feed.testings\",\"url\":\"http://127.0.0.1:8089/t.json\"}]},"
                + "\"redirect\":{\"devices\":[{\"url\":\"http://127.0.0.1:8089/device.json\",\"deviceId\":{\"tester\":\"device-1\"}}],"
                + "\"versions\":[{\"url\":\"http://127.0.0.1:8089/version.json\",\"numbers\":[\"REG1\\\\..*\"]}]}}";
        Configuration2 config = new JsonConfigLoader(feed, ConfigManager.ConfigAccess.getValueFactory()).load();

        ConfigManager.FeedTestingLoader byDevice = new ConfigManager.FeedTestingLoader("http://127.0.0.1:8089/c.json")
                .setConfigName("device-1").setTestingName("1.2.3").setConfiguration(config);
        byDevice.load();
        // device-1 matches the device rule, so the loader leaves feed mode and reports the device
        // url.
        assertFalse(byDevice.isFeedMode());
        assertEquals("http://127.0.0.1:8089/device.json", byDevice.getConfigValue());

        ConfigManager.FeedTestingLoader byVersion = new ConfigManager.FeedTestingLoader("http://127.0.0.1:8089/c.json")
                .setConfigName("device-2").setTestingName("1.2.3").setConfiguration(config);
        byVersion.load();
        // device-2 matches no device rule, but version 1.2.3 matches the version rule.
        assertEquals("http://127.0.0.1:8089/version.json", byVersion.getConfigValue());

        ConfigManager.FeedTestingLoader none = new ConfigManager.FeedTestingLoader("http://127.0.0.1:8089/c.json")
                .setConfigName("device-2").setTestingName("2.0").setConfiguration(config);
        none.load();
        // With no rule matching, the loader stays in feed mode with the testings url t.json.
        assertTrue(none.isFeedMode());
        assertEquals("http://127.0.0.1:8089/t.json", none.getFeedValue());
    }

    @Test
    public void cacheAndRewriteObserversHearTheirChanges() {
        final List<String> heard = new java.util.ArrayList<>();
        CacheManager cache = CacheManager.getInstance();
        CacheManager.CacheListener cacheListener = manager -> heard.add("cache ready");
        // stop, add, start gives one "cache ready". The second start adds nothing, and once the
        // listener is removed the stop and start add nothing either.
        cache.stop();
        cache.addCacheListener(cacheListener);
        cache.start();
        cache.start();
        cache.removeCacheListener(cacheListener);
        cache.stop();
        cache.start();

        RewriteManager.RewriteObserver rewriteObserver = manager -> heard.add("rewriter " + manager.rewrite("a"));
        RewriteManager.getInstance().addObserver(rewriteObserver);
        // Each setRewriter call notifies observers, and the observer calls rewrite("a"): here it
        // gives "a!".
        RewriteManager.getInstance().setRewriter(new RewriteManager.Rewriter() {
            @Override
            public String rewrite(String url) {
                return url + "!";
            }
        });
        // cleared, the identity rewriter answers, and the next rewriter replaces it
        RewriteManager.getInstance().setRewriter(null);
        // Setting null a second time still notifies, which gives the last "rewriter a".
        RewriteManager.getInstance().setRewriter(null);
        assertEquals("[cache ready, rewriter a!, rewriter a, rewriter a]", heard.toString());
    }
}
