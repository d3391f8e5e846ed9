/*
 * Ties the media player's debug logging and decoder strategy to dynamic configuration. Init
 * installs a logger as the DebugLog sink, and start registers a listener. On every dynamic change,
 * permanent or not, that listener toggles debug logging and writes the decoder, minimum SDK and
 * bitrate cap into the video strategy. It also adds OMX and device-model blacklist entries. The
 * listener is never removed, so each change repeats every step.
 */
package com.garlavo.app.core.application.manager.impl;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.garlavo.app.core.application.manager.BaseApplicationManager;
import com.garlavo.engine.application.config.Configuration2;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.media.control.CodecBlacklist;
import com.garlavo.media.control.DebugLog;
import com.garlavo.media.control.DecoderConfig;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.security.util.ConfigUtils;

public class PlayerManager extends BaseApplicationManager
{
    /**
     * One instance serves as the DebugLog sink and as the target of the listener's setDebugEnabled
     * calls.
     */
    private final PlayerLogger logger = new PlayerLogger();

    @Override
    protected void onInit(Application application)
    {
        super.onInit(application);

        DebugLog.setSink(logger);
    }

    @Override
    protected void onStart(Application application)
    {
        super.onStart(application);

        ConfigManager manager = ConfigManager.getInstance();
        // The listener field is declared below but is set during construction, before onStart can
        // run.
        manager.addDynamicListener(dynamicConfigListener);
    }

    private final ConfigManager.DynamicConfigListener dynamicConfigListener = new ConfigManager.DynamicConfigListener()
    {
        @Override
        public void onDynamicConfigurationChanged(ConfigManager manager, Configuration2 configuration, boolean permanent)
        {
            // The flag goes both to this logger's isActive result and to DebugLog globally through
            // setDebugEnabled.
            logger.setDebugEnabled(ConfigUtils.parseBoolean((ConfigManager.ConfigAccess.getParam("nl.app.settings", "debugLog"))));

            // The three parameters are passed as raw strings; DecoderConfig does any parsing or
            // handling of missing values.
            DecoderConfig fc = MediaConfigurator.SharedPreferencesConfigurator.forVideo(getApplication()).getStrategy();
            fc.setDecoder(ConfigManager.ConfigAccess.getParam("nl.player.strategy", "decoder"));
            fc.setMinSdk(ConfigManager.ConfigAccess.getParam("nl.player.strategy", "sdk"));
            fc.setSoftBandwidth(ConfigManager.ConfigAccess.getParam("nl.player.strategy", "bitrateCap"));

            String omxBlacklist = ConfigManager.ConfigAccess.getParam("nl.player.strategy", "omxBlacklist");
            if (!TextUtils.isEmpty(omxBlacklist))
            {
                // The split pieces are passed as they are, without trimming or removing empty
                // pieces.
                CodecBlacklist.addOmxBlacklists(omxBlacklist.split(","));
            }

            // entries are "manufacturer_model" pairs separated by commas
            String deviceBlacklist = ConfigManager.ConfigAccess.getParam("nl.player.strategy", "deviceBlacklist");
            if (!TextUtils.isEmpty(deviceBlacklist))
            {
                for (String str : deviceBlacklist.split(","))
                {
                    if (!TextUtils.isEmpty(str))
                    {
                        str = str.trim();
                        // " acme_x1 " trims to "acme_x1" and adds the pair (acme, x1); "acme_x1_b"
                        // splits into three parts and is skipped.
                        String[] parts = str.split("_");
                        if (parts.length == 2)
                        {
                            CodecBlacklist.addModelBlacklist(parts[0], parts[1]);
                        }
                    }
                }
            }
        }
    };

    private static class PlayerLogger implements DebugLog.LogSink
    {
        private boolean debugEnabled;

        @Override
        public boolean isActive()
        {
            // info, debug and error below log whatever this returns; the flag is only reported
            // through isActive.
            return debugEnabled;
        }

        @Override
        public void info(String tag, CharSequence msg)
        {
            // The tag argument is ignored, so every message goes out under one fixed tag.
            Log.i("NeuPlayer", msg.toString());
        }

        @Override
        public void debug(String tag, CharSequence msg)
        {
            Log.d("NeuPlayer", msg.toString());
        }

        @Override
        public void error(String tag, CharSequence msg)
        {
            Log.e("NeuPlayer", msg.toString());
        }

        void setDebugEnabled(boolean debugEnabled)
        {
            this.debugEnabled = debugEnabled;
            DebugLog.setEnabled(debugEnabled);
        }
    }
}
