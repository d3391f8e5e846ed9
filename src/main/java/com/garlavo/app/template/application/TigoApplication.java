/*
 * Sets up the application: builds the dependency component from the core module plus AppModule,
 * switches HTTP reads to network only, registers four managers under string keys, and
 * reinitializes tracking whenever dynamic configuration changes. MultiDex is installed while the
 * base context is attached.
 */
package com.garlavo.app.template.application;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.garlavo.app.core.application.ApplicationModule;
import com.garlavo.app.core.application.NMTBaseApplication;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.tracking.TrackingManager;
import com.garlavo.app.template.application.launch.FontManager;
import com.garlavo.app.template.application.launch.LaunchManager;
import com.garlavo.app.template.application.launch.MenuManager;
import com.garlavo.app.template.pushnotification.PushNotificationLauncher;
import com.garlavo.common.http.CacheHttpClient;
import com.garlavo.common.http.HttpRequest2;
import com.garlavo.engine.application.config.Configuration2;
import com.garlavo.engine.application.config2.ConfigManager;

public class TigoApplication extends NMTBaseApplication {

    @Override
    protected Object createComponent(ApplicationModule module) {
        // The name is set on the module before the module is handed to the component builder.
        module.setAppName("NMT_Demo");
        return Dagger_TigoComponent.builder().nMTBaseModule(module).tigoModule(new AppModule()).build();
    }

    @Override
    protected void initNetwork() {
        // Called first, so the cache mode set below overrides any default chosen in the base
        // setup.
        super.initNetwork();
        // Always read from the network rather than the cache
        CacheHttpClient.setDefaultCacheMode(HttpRequest2.CacheMode.READ_NETWORK_ONLY);
    }

    @Override
    protected void registerModules() {
        super.registerModules();
        registerModule("lib.manager.menu", new MenuManager());
        registerModule("lib.manager.launch", new LaunchManager());
        // FontManager.getInstance looks itself up under this exact key, so renaming it breaks that
        // lookup.
        registerModule("app.manager.font", new FontManager());
        registerModule("app.manager.notification", new PushNotificationLauncher());

        ConfigManager.getInstance().addDynamicListener(
            new ConfigManager.DynamicConfigListener() {
                @Override
                public void onDynamicConfigurationChanged(ConfigManager configManager,
                                                          Configuration2 cfg, boolean fastFetched) {
                    // Runs on each dynamic configuration change; the user id is assigned before
                    // initialize so tracking starts with the current id.
                    TrackingManager.userId = APIManager.getDefault().getTigoUserId();
                    TrackingManager.initialize(TigoApplication.this);
                }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // A RuntimeException here is swallowed so startup continues.
            MultiDex.install(this);
        } catch (RuntimeException ex) {
            // Ignore
        }
    }
}
