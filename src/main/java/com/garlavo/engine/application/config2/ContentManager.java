/*
 * Keeps an in-memory key/value store for the whole process, created in onInit, with a static
 * facade that goes through the registered instance. The map is wrapped as synchronized, so single
 * put or get calls from several threads do not interfere.
 */
package com.garlavo.engine.application.config2;

import android.app.Application;
import android.content.Context;

import com.garlavo.engine.application.AppModule;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContentManager extends AppModule {

    private File serializableDir;
    /**
     * Null until onInit runs, so put or get before then throws NullPointerException.
     */
    private Map<String, Object> values;

    public static ContentManager getInstance() {
        return (ContentManager) ModuleRegistry.get("lib.manager.content");
    }

    @Override
    protected void onInit(Application application) {
        super.onInit(application);
        serializableDir = application.getDir("_nl_content_serializable_dir", Context.MODE_PRIVATE);
        values = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    public void put(String key, Object value) {
        this.values.put(key, value);
    }

    /**
     * The cast is unchecked, so a wrong type surfaces as a ClassCastException at the caller's
     * assignment, not here. A missing key returns null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    public static final class ContentFacade {

        public static void put(String key, Object value) {
            getInstance().put(key, value);
        }

        public static <T> T get(String key) {
            return getInstance().get(key);
        }
    }

}
