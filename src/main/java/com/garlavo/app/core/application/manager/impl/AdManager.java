/*
 * Reads advertising settings from configuration into a flag mask and an optional banner
 * description. loadSettings fills both, and callers then query them through hasFlag and getAd.
 */
package com.garlavo.app.core.application.manager.impl;

import android.text.TextUtils;

import com.garlavo.app.core.application.manager.BaseApplicationManager;
import com.garlavo.app.core.bean.Ads;
import com.garlavo.app.core.util.FlagParser;
import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.security.util.ConfigUtils;

public class AdManager extends BaseApplicationManager
{
    private int adFlags;

    private Ads.Ad ad;

    public static AdManager getInstance()
    {
        return (AdManager) AppModule.ModuleRegistry.get("lib.manager.advertisement");
    }

    public void loadSettings()
    {
        FlagParser fp = FlagParser.ofDefault();
        fp.register("page", 1);
        fp.register("menu", 2);
        fp.register("video", 4);
        adFlags = fp.parse(ConfigManager.ConfigAccess.getDefaultString("advertisement_mode"));

        String adUnit = ConfigManager.ConfigAccess.getParam("nl.service.ad.google.banner", "adUnit");
        // Without an ad unit no banner is built, and getAd keeps whatever an earlier call set, or
        // null.
        if (!TextUtils.isEmpty(adUnit))
        {
            ad = new Ads.Ad();
            ad.setAdUnit(adUnit);

            String width = ConfigManager.ConfigAccess.getParam("nl.service.ad.google.banner", "width");
            // 320 and 50 are passed to ConfigUtils.parseInt together with the configured width and
            // height strings.
            ad.setWidth(ConfigUtils.parseInt(width, 320));

            String height = ConfigManager.ConfigAccess.getParam("nl.service.ad.google.banner", "height");
            ad.setHeight(ConfigUtils.parseInt(height, 50));
        }
    }

    public Ads.Ad getAd()
    {
        return ad;
    }

    /**
     * True when flag shares any bit with the mask; with adFlags 5 (page 1 plus video 4),
     * hasFlag(4) is true and hasFlag(2) is false.
     */
    public boolean hasFlag(int flag)
    {
        return (adFlags & flag) != 0;
    }
}
