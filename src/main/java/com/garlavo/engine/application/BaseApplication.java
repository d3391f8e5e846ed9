/*
 * Application entry point that builds the module set and brings it up in a fixed order. It
 * registers the modules, injects and initialises them, sets up the default HTTP client and image
 * fetcher, and then starts the modules. Configuration changes are forwarded to every registered
 * module. Subclasses change the module set by overriding registerModules and may replace the
 * network or image setup.
 */
package com.garlavo.engine.application;

import android.app.Application;
import android.content.res.Configuration;

import com.garlavo.common.http.CacheHttpClient;
import com.garlavo.common.http.ClientConfig;
import com.garlavo.common.http.HttpRequest2;
import com.garlavo.common.image.ImageConfig;
import com.garlavo.common.image.ImageFetcher;

import com.garlavo.engine.application.AppModule.ModuleRegistry;
import com.garlavo.engine.application.config2.CacheManager;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.ContentManager;
import com.garlavo.engine.application.config2.DateManager;
import com.garlavo.engine.application.config2.LogManager;

public class BaseApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        initialize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        ModuleRegistry.configChangedAll(this, newConfig);
    }

    /**
     * onInit runs before the HTTP client and image fetcher are configured, while onStart runs
     * after, so only onStart can rely on them.
     */
    private void initialize()
    {
        registerModules();
        ModuleRegistry.initAll(this);
        initNetwork();
        initImageCache();

        ModuleRegistry.startAll(this);
    }

    protected void initNetwork()
    {
        ClientConfig.Builder builder = new ClientConfig.Builder(this);
        CacheHttpClient.initialize2(this, builder.build());
        // These become the defaults for requests that set no cache or request mode of their own.
        CacheHttpClient.setDefaultCacheMode(HttpRequest2.CacheMode.READ_CACHE_IF_NEEDED);
        CacheHttpClient.setDefaultRequestMode(HttpRequest2.RequestMode.AUTO);
        CacheHttpClient.setCacheStore(CacheHttpClient.createCacheStore(this));
    }

    protected void initImageCache()
    {
        ImageConfig.Builder builder = new ImageConfig.Builder(this, true);
        builder.setStubRes(0);
        builder.setErrorRes(0);
        builder.setDiscCacheDir("images-temporary");
        ImageFetcher.setDefault(builder.build());
    }

    /**
     * The ids are the registry keys. An override that calls super and then registers under one of
     * these ids replaces that module in place.
     */
    protected void registerModules()
    {
        registerModule("lib.manager.application",   new CacheManager());
        registerModule("lib.manager.configuration", new ConfigManager());
        registerModule("lib.manager.content",       new ContentManager());
        registerModule("lib.manager.date",          new DateManager());
        registerModule("lib.manager.log",           new LogManager());
    }

    /**
     * Final, so every module goes into ModuleRegistry and takes part in initAll and startAll.
     */
    protected final void registerModule(String id, AppModule module)
    {
        ModuleRegistry.register(id, module);
    }
}
