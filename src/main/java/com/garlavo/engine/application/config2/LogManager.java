/*
 * Makes the logging library's on/off decision from one flag read from the debugLog configuration
 * key. onInit installs a log control that checks the flag. onStart sets the flag from the current
 * configuration and updates it on each dynamic config change.
 */
package com.garlavo.engine.application.config2;

import android.app.Application;

import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config.Configuration2;
import com.garlavo.security.util.ConfigUtils;

import org.slf4j.impl.NLslfLog;
import org.slf4j.impl.NLslfLogControl;

public class LogManager extends AppModule {

    /**
     * Starts false, so all logging is suppressed between onInit and the first applyConfiguration
     * in onStart.
     */
    private boolean debugLogEnabled;

    @Override
    protected void onInit(Application application) {
        super.onInit(application);

        NLslfLog.setLogControl(
                new NLslfLogControl() {
                    @Override
                    public boolean isLoggable(String tag, int level) {
                        // Tag and level are ignored, so every logger and level turns on or off
                        // together.
                        return debugLogEnabled;
                    }
                }
        );
    }

    @Override
    protected void onStart(Application application) {
        super.onStart(application);

        applyConfiguration(ConfigManager.getInstance());
        ConfigManager.getInstance().addDynamicListener(
                new ConfigManager.DynamicConfigListener() {
                    @Override
                    public void onDynamicConfigurationChanged(
                            ConfigManager configManager,
                            Configuration2 configuration,
                            boolean refreshed) {
                        applyConfiguration(configManager);
                    }
                }
        );
    }

    protected void applyConfiguration(ConfigManager configManager) {
        final String value = configManager.getDefaultString("debugLog");
        // A new value takes effect at the next isLoggable check without reinstalling the control.
        // The second argument passed to parseBoolean is true.
        debugLogEnabled = ConfigUtils.parseBoolean(value, true);
    }

}
