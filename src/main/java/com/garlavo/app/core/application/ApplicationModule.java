/*
 * Holds what the provider factories hand out: the application context, the shared ConfigManager
 * and ImageFetcher instances, a logger, and a request queue and listener that injectWith sets only
 * for one injection. Each provider reads one getter on every get(), so a change here shows up on
 * the next lookup.
 */
package com.garlavo.app.core.application;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.application.config2.ConfigManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationModule {
    private Context context;
    /**
     * Used as the logger name until setAppName replaces it.
     */
    private String appName = "NMT";
    private LoaderState requestQueue;
    private LoadTicket listener;

    public ApplicationModule(Context application) {
        this.context = application;
    }

    Context getContext() {
        return context;
    }

    ConfigManager getEngineManager() {
        return ConfigManager.getInstance();
    }

    ImageFetcher getCommonManager() {
        return ImageFetcher.getInstance();
    }

    void setRequestQueue(LoaderState requestQueue) {
        this.requestQueue = requestQueue;
    }

    LoaderState getRequestQueue() {
        return requestQueue;
    }

    public void setListener(LoadTicket listener) {
        this.listener = listener;
    }

    LoadTicket getListener() {
        return listener;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The logger is looked up again by the current appName on each call, so setAppName affects
     * only later loggers.
     */
    Logger getLogger() {
        return LoggerFactory.getLogger(this.appName);
    }
}
