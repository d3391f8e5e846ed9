/*
 * Keeps the resource locale in line with the language held by ConfigManager. On start it registers
 * a language listener and applies the current language, and each configuration change applies it
 * again. On a language change the listener applies it again, stops the cache when storage must
 * change, and notifies LocaleListeners when the change was not set by the user. applyLocale
 * replaces only the language of the default locale and always passes the resulting locale to
 * DateManager.
 */
package com.garlavo.app.core.application.manager.impl;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.garlavo.app.core.application.manager.BaseApplicationManager;
import com.garlavo.engine.application.config2.CacheManager;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.DateManager;

import java.util.Locale;
import java.util.Set;

public class LocaleManager extends BaseApplicationManager
{
    /**
     * Always true, so every applyLocale call ends by handing the locale to DateManager.
     */
    private static final boolean syncLocale = Boolean.parseBoolean("true");

    private Set<LocaleListener> localeListeners;

    private final ConfigManager.LocaleChangeListener configurationListener = new ConfigManager.LocaleChangeListener()
    {
        @Override
        public void onLanguageChanged(ConfigManager manager, String language, boolean isUserSet, boolean shouldChangeStorage)
        {
            // A change that was not set by the user forces an update even when the language is the
            // same; a user-set change updates only if the language differs.
            applyLocale(language, isUserSet == false);

            if (shouldChangeStorage)
            {
                CacheManager.getInstance().stop();
            }

            if (!isUserSet)
            {
                notifyLocaleListeners();
            }
        }
    };

    @Override
    protected void onStart(Application application)
    {
        super.onStart(application);

        ConfigManager configManager = ConfigManager.getInstance();
        configManager.addLanguageListener(configurationListener);
        // Registering before applying means a language change made during start still reaches the
        // listener.
        applyLocale(configManager.getLanguage(), false);
    }

    @Override
    protected void onConfigChanged(Application application, Configuration newConfig)
    {
        super.onConfigChanged(application, newConfig);

        applyLocale(ConfigManager.getInstance().getLanguage(), false);
    }

    private void notifyLocaleListeners()
    {
        // Copies the set under the lock and calls listeners outside it, so a listener can add or
        // remove itself without a ConcurrentModificationException and without holding the
        // manager's lock.
        Object[] array = null;
        synchronized (this)
        {
            Set<LocaleListener> listeners = localeListeners;
            if (listeners != null && listeners.size() > 0)
            {
                array = listeners.toArray();
            }
        }

        if (array != null)
        {
            for (Object item : array)
            {
                ((LocaleListener) item).onLocaleChanged(this);
            }
        }
    }

    private void applyLocale(String lang, boolean forceUpdate)
    {
        Resources res = getResources();
        Configuration config = res.getConfiguration();

        // With current language "en" and lang "EN", equalsIgnoreCase matches, so without
        // forceUpdate nothing is rewritten; a null lang changes anything only when forced.
        if (forceUpdate || lang != null && !lang.equalsIgnoreCase(config.locale.getLanguage()))
        {
            // Works on a copy, so the configuration object returned by getConfiguration is left
            // untouched until updateConfiguration applies the new one.
            config = new Configuration(res.getConfiguration());
            if (lang == null)
            {
                config.locale = Locale.getDefault();
            } else
            {
                // keep the default country and variant, only the language changes
                Locale defLocale = Locale.getDefault();
                // With a default locale of en_US and lang "fr", the result is fr_US.
                config.locale = new Locale(lang, defLocale.getCountry(), defLocale.getVariant());
            }
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        if (syncLocale)
        {
            // When no update happened, config is still the current resources configuration, so its
            // existing locale is passed on.
            DateManager.getInstance().setLocale(config.locale);
        }
    }

    public interface LocaleListener
    {
        void onLocaleChanged(LocaleManager manager);
    }
}
