/*
 * Sets up casting once a permanent configuration arrives. During init it registers a dynamic
 * listener. On a permanent update with a non-empty app id, that listener builds a cast
 * configuration from config parameters, initializes a CastTourConfig with it and unregisters
 * itself. getCastManager returns that instance, or lazily creates an uninitialized one if it is
 * called before that point.
 */
package com.garlavo.app.core.application.manager.impl;

import android.app.Application;
import android.text.TextUtils;

import com.garlavo.android.chromecast.NLCastConfiguration;
import com.garlavo.app.core.application.manager.BaseApplicationManager;
import com.garlavo.app.core.chromecast.CastTourConfig;
import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config.Configuration2;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.security.util.ConfigUtils;

import java.util.Locale;

public class ChromecastManager extends BaseApplicationManager
{
    private CastTourConfig castManager;

    @Override
    protected void onInit(Application application)
    {
        super.onInit(application);

        ConfigManager manager = ConfigManager.getInstance();
        manager.addDynamicListener(new ConfigManager.DynamicConfigListener()
        {
            @Override
            public void onDynamicConfigurationChanged(ConfigManager manager, Configuration2 configuration, boolean permanent)
            {
                // Non-permanent updates are ignored and the listener stays registered for the next
                // one.
                if (permanent)
                {
                    String appId = ConfigManager.ConfigAccess.getParam("nl.service.chromecast", "appId");
                    if (TextUtils.isEmpty(appId))
                    {
                        // An empty app id leaves the listener in place, so a later permanent
                        // update can still complete the setup.
                        return;
                    }

                    // Boolean.parseBoolean yields false for null or for any text other than "true"
                    // in any case, so playlists stay off unless that exact value is set.
                    boolean usePlaylist = Boolean.parseBoolean(ConfigManager.ConfigAccess.getParam("nl.service.chromecast",
                            "enablePlayList"));
                    NLCastConfiguration.Builder builder = new NLCastConfiguration.Builder(appId, usePlaylist);
                    // Notifications are added only when the default debugLog value parses as true;
                    // every other builder option below is applied unconditionally.
                    if (ConfigUtils.parseBoolean(ConfigManager.ConfigAccess.getDefaultString("debugLog")))
                    {
                        builder.enableNotifications();
                    }

                    builder.enableAutoJoin()
                            .enableCastDialog()
                            .enableLockScreen()
                            .enableVolumeButtons()
                            .enableMiniController()
                            .setDebugMode(true)
                            .setLocalizedOption(false, Locale.getDefault())
                            .setRetryCount(2)
                            .setOption(1, true)
                            .setOption(4, true)
                            .setQueueSize(10);

                    // Replaces any instance created earlier by getCastManager, so references taken
                    // before this point keep the uninitialized object.
                    castManager = new CastTourConfig();
                    castManager.initialize(getApplication(), builder.build());

                    // the cast setup only has to run once
                    ConfigManager.getInstance().removeDynamicListener(this);
                }
            }
        });
    }

    public CastTourConfig getCastManager()
    {
        if (castManager == null)
        {
            castManager = new CastTourConfig();
        }

        return castManager;
    }

    public static ChromecastManager getInstance()
    {
        // Looks up the module registered under this key; a module of another type under the key
        // makes the cast throw.
        return (ChromecastManager) AppModule.ModuleRegistry.get("app.manager.chromecast");
    }
}
