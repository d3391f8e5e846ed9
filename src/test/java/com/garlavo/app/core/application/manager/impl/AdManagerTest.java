package com.garlavo.app.core.application.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlavo.app.core.bean.Ads;
import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.config.json.JsonConfigLoader;
import com.garlavo.engine.application.config2.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The banner settings: "advertisement_mode" from the built-in configuration and the ad unit and
 * size of "nl.service.ad.google.banner" from the remote one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdManagerTest.TestApplication.class)
public class AdManagerTest {

    /** The engine's application, without an HTTP client. */
    public static class TestApplication extends BaseApplication {
        /**
         * Left empty so the application starts without an HTTP client; applyFeed supplies the
         * configuration.
         */
        @Override
        protected void initNetwork() {
        }
    }

    private static void applyFeed(String services) throws Exception {
        ConfigManager.FeedTestingLoader loader = new ConfigManager.FeedTestingLoader(
                ConfigManager.ConfigAccess.getDefaultString("dynamic_configuration_feed"));
        // The given services are wrapped as base.services and loaded through a feed loader set to
        // the built-in dynamic_configuration_feed value. The result is then installed as the
        // current configuration.
        loader.setConfiguration(new JsonConfigLoader("{\"base\":{\"services\":[" + services + "]}}",
                ConfigManager.ConfigAccess.getValueFactory()).load());
        loader.load();
        ConfigManager.getInstance().setConfiguration(loader.getConfiguration(), loader.getConfigurationSource());
    }

    @Test
    public void bannerSettingsComeFromTheConfiguration() throws Exception {
        AdManager adManager = new AdManager();

        // built-in "page" mode, no banner entry yet: page ads on, menu and video off, no ad
        applyFeed("{\"nlid\":\"nl.app.settings\",\"params\":{\"debugLog\":\"false\"}}");
        adManager.loadSettings();
        // Flag 1 is the page mode; 2 and 4 are the ones "menu,video" turns on.
        assertTrue(adManager.hasFlag(1));
        assertFalse(adManager.hasFlag(2));
        assertFalse(adManager.hasFlag(4));
        assertNull(adManager.getAd());

        // menu and video modes from nl.app.settings, a banner unit with an unreadable width
        applyFeed("{\"nlid\":\"nl.app.settings\",\"params\":{\"debugLog\":\"false\",\"advertisement_mode\":\"menu,video\"}},"
                + "{\"nlid\":\"nl.service.ad.google.banner\",\"params\":{\"adUnit\":\"unit-1\",\"width\":\"wide\",\"height\":\"90\"}}");
        adManager.loadSettings();
        // A configured advertisement_mode replaces the built-in "page" rather than adding to it.
        assertFalse(adManager.hasFlag(1));
        assertTrue(adManager.hasFlag(2));
        assertTrue(adManager.hasFlag(4));
        Ads.Ad ad = adManager.getAd();
        assertEquals("unit-1", ad.getAdUnit());
        // The unreadable width "wide" falls back to 320; the readable height is kept.
        assertEquals(320, ad.getWidth());
        assertEquals(90, ad.getHeight());
    }
}
