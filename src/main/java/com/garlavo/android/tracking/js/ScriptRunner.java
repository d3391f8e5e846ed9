/*
 * Holds one Rhino interpreter that runs CommonJS modules read from the Android app's asset files.
 * The static create method replaces the shared instance, while getInstance builds one only when
 * none exists yet. The constructor enters a Rhino context, builds the standard global scope and
 * creates a require function. That function resolves module names through AssetSourceProvider,
 * wrapped in a soft-caching module provider. loadScript calls require with a module path and wraps
 * the module's exports in a ScriptTracker, which later runs the module's functions on this same
 * context.
 */
package com.garlavo.android.tracking.js;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.commonjs.module.Require;
import org.mozilla.javascript.commonjs.module.RequireBuilder;

public class ScriptRunner
{

    /**
     * Shared runner; create overwrites it every time, while getInstance only fills it when it is
     * null, and both lock on the class.
     */
    private static ScriptRunner instance;

    /**
     * Always builds a fresh runner and makes it the shared one; trackers made from an earlier
     * runner keep their reference to that older runner.
     */
    public static synchronized ScriptRunner create(Context context) {
        instance = new ScriptRunner(new AssetSourceProvider(context));

        return instance;
    }

    public static synchronized ScriptRunner getInstance(Context context) {
        if (instance == null)
            create(context);

        return instance;
    }

    private boolean ready;

    private final org.mozilla.javascript.Context jsContext;

    private final ScriptableObject scope;

    private final AssetSourceProvider sourceProvider;

    private final Require interpreter;

    private ScriptRunner(AssetSourceProvider sourceProvider) {
        // Context.enter ties this Rhino context to the thread that builds the runner, and the
        // context is then kept in a field and reused for every later call.
        jsContext = org.mozilla.javascript.Context.enter();

        /*** disable optimization ***/
        jsContext.setOptimizationLevel(-1);

        // initStandardObjects builds a global scope with JavaScript's built-in objects, and the
        // require function below is installed against it.
        scope = jsContext.initStandardObjects();

        this.sourceProvider = sourceProvider;

        // The soft-caching provider keeps compiled modules and asks sourceProvider again with the
        // stored validator, so a source carrying the TrustMarker is loaded and compiled only once
        // per cache entry.
        interpreter = new RequireBuilder()
                .setSandboxed(false)
                .setModuleScriptProvider(new org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider(sourceProvider))
                .createRequire(jsContext, scope);
    }

    public boolean isReady() {
        return ready;
    }

    public org.mozilla.javascript.Context getJsContext() {
        return jsContext;
    }

    public ScriptTracker loadScript(String scriptPath) {
        try {
            // Invokes require as if a script wrote require(scriptPath) at top level, with no this
            // object, and gets back the module's exports.
            Object result = interpreter.call(jsContext, (Scriptable) scope, (Scriptable) null, new Object[] { scriptPath });

            // ScriptTracker checks that the exports hold track and trackMedia functions and throws
            // ScriptException if they do not.
            return new ScriptTracker(this, result);
        } catch (RhinoException ex) {
            // Rhino errors raised while the module loads or runs are rewrapped as the unchecked
            // ScriptException.
            throw new ScriptException(ex);
        }
    }

    /**
     * Resolves script modules to asset files. Every source it builds carries the shared
     * TrustMarker, and a key that already is that marker makes it return NOT_MODIFIED.
     */
    public static class AssetSourceProvider implements org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider
    {

        /**
         * readSource returns the cached text for a path found here and opens the asset otherwise;
         * keys are asset paths without a leading slash.
         */
        private final Map<String, String> sourceCache = new HashMap<>();

        private final AssetManager assets;

        public AssetSourceProvider(AssetManager assets) {
            this.assets = assets;
        }

        /**
         * Keeps only the application context's AssetManager, not the Context that was passed in.
         */
        public AssetSourceProvider(Context context) {
            this(context.getApplicationContext().getAssets());
        }

        @Override
        public org.mozilla.javascript.commonjs.module.provider.ModuleSource loadSource(String s, Scriptable scriptable, Object key)
                throws IOException, URISyntaxException {
            // Starts from NOT_MODIFIED, which is returned when the key is already a TrustMarker.
            org.mozilla.javascript.commonjs.module.provider.ModuleSource src = NOT_MODIFIED;

            // Any key other than the TrustMarker, null included, leads to a fresh read of the
            // asset.
            if (isUntrusted(key)) {
                if (!s.endsWith(".js")) {
                    s = s + ".js";
                }

                src = new org.mozilla.javascript.commonjs.module.provider.ModuleSource(readSource(s), null, new URI(s), null, TrustMarker.getInstance());
            }

            return src;
        }

        @Override
        public org.mozilla.javascript.commonjs.module.provider.ModuleSource loadSource(URI uri, URI baseUri, Object key)
                throws IOException, URISyntaxException {
            org.mozilla.javascript.commonjs.module.provider.ModuleSource src = NOT_MODIFIED;

            if (isUntrusted(key)) {
                URI scriptUri;
                String s;

                s = uri.getPath();
                if (!s.endsWith(".js")) {
                    s = s + ".js";
                    scriptUri = new URI(s);
                } else {
                    scriptUri = uri;
                }

                src = new org.mozilla.javascript.commonjs.module.provider.ModuleSource(readSource(s), null, scriptUri, baseUri, TrustMarker.getInstance());
            }

            return src;
        }

        /**
         * Strips one leading slash because AssetManager paths are relative to the assets root, so
         * the URI path /js/qos.js opens the asset js/qos.js; the reader decodes with the platform
         * default charset.
         */
        private Reader readSource(String assetPath) throws IOException {
            if (assetPath.startsWith("/")) {
                assetPath = assetPath.substring(1);
            }

            String src = sourceCache.get(assetPath);

            if (src != null) {
                return new StringReader(src);
            } else {
                return new InputStreamReader(assets.open(assetPath));
            }
        }

        private static boolean isUntrusted(Object key) {
            return !(key instanceof TrustMarker);
        }

        // Validator attached to every loaded source; a source carrying it is reported as unmodified
        private static class TrustMarker {

            /**
             * A single instance, so every built source carries the same validator and the
             * instanceof check in isUntrusted recognizes it.
             */
            private static final TrustMarker INSTANCE = new TrustMarker();

            static TrustMarker getInstance() {
                return INSTANCE;
            }
        }
    }
}
