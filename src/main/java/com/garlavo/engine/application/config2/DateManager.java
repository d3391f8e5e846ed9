/*
 * Parses and formats dates for the whole app using two time zones read from configuration: one for
 * parsing and one for display. On start it reads the configuration, and it reads it again on every
 * dynamic config change. Each read replaces both zones and notifies listeners only if either zone
 * changed. Format objects come from a per-thread cache keyed by pattern, zone and locale, and the
 * static facade forwards to the registered instance.
 */
package com.garlavo.engine.application.config2;

import android.app.Application;

import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config.Configuration2;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class DateManager extends AppModule {

    /**
     * formatDate compares against this value by reference, so only this exact instance makes
     * formatting return null; another Date at time 0 formats normally.
     */
    public static final Date EPOCH = new Date(0);

    private Set<DateChangeListener> listeners;
    /**
     * Fields are volatile so that reads on any thread see the latest write from applyConfiguration
     * or setLocale without locking. defaultLocale is never reassigned here and is the parse
     * fallback; locale is the format fallback.
     */
    private volatile Locale defaultLocale = Locale.US;
    private volatile Locale locale = Locale.US;
    private volatile TimeZone timeZone = TimeZone.getDefault();
    private volatile TimeZone formatTimeZone = TimeZone.getDefault();

    public static DateManager getInstance() {
        return (DateManager) ModuleRegistry.get("lib.manager.date");
    }

    @Override
    protected void onStart(Application application) {
        super.onStart(application);

        // The first apply runs before the listener is registered, so the zones come from the
        // current configuration even if no change ever arrives.
        applyConfiguration(ConfigManager.getInstance());
        ConfigManager.getInstance().addDynamicListener(new ConfigManager.DynamicConfigListener() {

            @Override
            public void onDynamicConfigurationChanged(ConfigManager configManager, Configuration2 configuration,
                    boolean refreshed) {
                applyConfiguration(configManager);
            }
        });
    }

    protected void applyConfiguration(ConfigManager configManager) {

        // Either key may be absent. A missing timezone falls back to the fixed ID below, and a
        // missing timezone_format takes whatever the main zone resolves to.
        final String timezoneStr = configManager.getDefaultString("timezone");
        final String formatTimezoneStr = configManager.getDefaultString("timezone_format");

        final String timeZoneId = timezoneStr != null ? timezoneStr : "US/Eastern";
        final TimeZone timeZone;
        // USE_LOCAL or default, in any letter case, means the device zone. Any other ID goes to
        // TimeZone.getTimeZone, which returns GMT for an unknown ID instead of failing.
        if ("USE_LOCAL".equalsIgnoreCase(timeZoneId)
                || "default".equalsIgnoreCase(timeZoneId)) {
            timeZone = TimeZone.getDefault();
        } else {
            timeZone = TimeZone.getTimeZone(timeZoneId);
        }

        final TimeZone formatTimeZone;
        if (formatTimezoneStr != null) {
            if ("USE_LOCAL".equalsIgnoreCase(formatTimezoneStr)
                    || "default".equalsIgnoreCase(formatTimezoneStr)) {
                formatTimeZone = TimeZone.getDefault();
            } else {
                formatTimeZone = TimeZone.getTimeZone(formatTimezoneStr);
            }
        } else {
            // Example: timezone=Asia/Tokyo with no timezone_format gives Asia/Tokyo for both
            // zones. timezone_format=USE_LOCAL alone gives US/Eastern for parsing and the device
            // zone for display.
            formatTimeZone = timeZone;
        }

        // The old values are captured before the writes, so the change check compares against the
        // zones that were actually in force.
        final TimeZone oldTimeZone = this.timeZone;
        final TimeZone oldFormatTimeZone = this.formatTimeZone;
        this.timeZone = timeZone;
        this.formatTimeZone = formatTimeZone;
        notifyListeners(oldTimeZone, timeZone, oldFormatTimeZone, formatTimeZone);
    }

    public void setLocale(Locale locale) {
        // Null falls back to the device locale, not to Locale.US.
        this.locale = locale != null ? locale : Locale.getDefault();
    }

    public Locale getDefaultLocale() {
        return this.defaultLocale;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    public TimeZone getFormatTimeZone() {
        return this.formatTimeZone;
    }

    /**
     * Null or empty input and unparsable text both return null, so callers cannot tell them apart.
     * A null zone or locale falls back to the main zone and defaultLocale through getFormat.
     * DateFormat.parse may stop before the end of the string, so trailing text after a valid date
     * is ignored.
     */
    public final Date parseDate(String dateStr, String formatPattern, TimeZone timeZone, Locale locale) {
        if (dateStr == null || dateStr.length() == 0) {
            return null;
        }

        final DateFormat format = getFormat(formatPattern, timeZone, locale);
        if (format != null) {
            try {
                return format.parse(dateStr);
            } catch (ParseException e) {
                // Ignore.
            }
        }

        return null;
    }

    /**
     * The fallbacks are the format zone and the current locale, unlike parseDate. The locale is
     * resolved here as well, because CaseMode needs the same locale for casing as the formatted
     * text uses.
     */
    public final String formatDate(Date date, String formatPattern, TimeZone timeZone, Locale locale, CaseMode mode) {
        if (date == null || date == EPOCH || formatPattern == null || formatPattern.length() == 0) {
            return null;
        }

        if (mode == null) {
            mode = CaseMode.NORMAL;
        }

        if (locale == null) {
            locale = getLocale();
        }

        // Cannot return null here because the pattern was already checked to be non-empty.
        final DateFormat format = getFormatInFormatZone(formatPattern, timeZone, locale);
        return mode.apply(format.format(date), locale);
    }

    /**
     * Returns a SimpleDateFormat owned by the calling thread's cache. Keep it on that thread. Any
     * change made to it, such as setTimeZone, stays in effect for later calls with the same key on
     * that thread.
     */
    public final DateFormat getFormat(String formatPattern, TimeZone timeZone, Locale locale) {
        if (formatPattern == null || formatPattern.length() == 0) {
            return null;
        }

        if (timeZone == null) {
            timeZone = getTimeZone();
        }

        if (locale == null) {
            locale = getDefaultLocale();
        }

        return DateFormatCache.getCachedFormat(formatPattern, timeZone, locale);
    }

    /**
     * Same as getFormat except for the fallbacks: the format zone and current locale, instead of
     * the main zone and default locale.
     */
    public final DateFormat getFormatInFormatZone(String formatPattern, TimeZone timeZone, Locale locale) {
        if (formatPattern == null || formatPattern.length() == 0) {
            return null;
        }

        if (timeZone == null) {
            timeZone = getFormatTimeZone();
        }

        if (locale == null) {
            locale = getLocale();
        }

        return DateFormatCache.getCachedFormat(formatPattern, timeZone, locale);
    }

    private void notifyListeners(TimeZone oldTimeZone, TimeZone timeZone, TimeZone oldFormatTimeZone,
            TimeZone formatTimeZone) {
        // Fires only when the main or format zone differs by equals, so a refresh that leaves both
        // unchanged is silent. The listener set is copied under the lock, as in CacheManager.
        if ((!sameTimeZone(oldTimeZone, timeZone)) || (!sameTimeZone(oldFormatTimeZone, formatTimeZone))) {
            final Object[] list;

            synchronized (this) {
                final Set<DateChangeListener> listeners = this.listeners;
                if (listeners != null && listeners.size() > 0) {
                    list = listeners.toArray();
                } else {
                    list = null;
                }
            }

            if (list != null) {
                for (final Object o : list) {
                    ((DateChangeListener) o).onTimeZoneChanged(DateManager.this, timeZone, formatTimeZone);
                }
            }
        }
    }

    private boolean sameTimeZone(TimeZone first, TimeZone second) {
        // The reference test covers the case where both are null. A null zone and a non-null zone
        // count as different.
        return first == second || (first != null && first.equals(second));
    }

    /**
     * Each constant applies its casing with the caller's locale. NORMAL returns the text
     * unchanged, and the two casing variants return null for null input.
     */
    public enum CaseMode {
        NORMAL {
            @Override
            public String apply(String source, Locale locale) {
                return source;
            }
        },
        UPPER_CASE {
            @Override
            public String apply(String source, Locale locale) {
                return source != null ? source.toUpperCase(locale) : null;
            }
        },
        LOWER_CASE {
            @Override
            public String apply(String source, Locale locale) {
                return source != null ? source.toLowerCase(locale) : null;
            }
        };

        public abstract String apply(String source, Locale locale);
    }

    public interface DateChangeListener {
        void onTimeZoneChanged(DateManager dateManager, TimeZone timeZone, TimeZone formatTimeZone);
    }

    // 解决问题：SimpleDateFormat非线程安全
    static final class DateFormatCache {

        /**
         * Each thread gets its own map, held softly, so the garbage collector may drop all of that
         * thread's cached formats under memory pressure. The next call then starts an empty map.
         */
        private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> threadCache = new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>();

        static SimpleDateFormat getCachedFormat(String formatPattern, TimeZone timeZone, Locale locale) {
            Map<String, SimpleDateFormat> map = null;
            SoftReference<Map<String, SimpleDateFormat>> mapRef = threadCache.get();
            if (mapRef != null) {
                map = mapRef.get();
            }
            if (map == null) {
                map = new HashMap<String, SimpleDateFormat>();
                mapRef = new SoftReference<Map<String, SimpleDateFormat>>(map);
                threadCache.set(mapRef);
            }

            // Example: pattern yyyy-MM-dd, zone America/New_York and locale en_US give the key
            // "yyyy-MM-dd|America/New_York|en_US". Distinct zone objects with the same ID share
            // one format.
            String key = formatPattern + "|" + timeZone.getID() + "|" + locale;
            SimpleDateFormat usedFormat = map.get(key);
            if (usedFormat == null) {
                // The zone is set once, at creation. Later calls reuse the cached instance
                // unchanged.
                usedFormat = new SimpleDateFormat(formatPattern, locale);
                usedFormat.setTimeZone(timeZone);
                map.put(key, usedFormat);
            }
            return usedFormat;
        }
    }

    /**
     * Static shortcuts: each null argument takes the instance's fallbacks. The three-argument
     * parseDate passes a null locale, so parsing uses defaultLocale.
     */
    public static final class DateFacade {

        public static final Date EPOCH = DateManager.EPOCH;

        public static Date parseDate(String dateStr, String formatPattern, TimeZone timeZone) {
            return parseDate(dateStr, formatPattern, timeZone, null);
        }

        public static Date parseDate(String dateStr, String formatPattern, TimeZone timeZone, Locale locale) {
            return getInstance().parseDate(dateStr, formatPattern, timeZone, locale);
        }

        /**
         * Formats with the format zone, the current locale and no case change.
         */
        public static String formatDate(Date date, String formatPattern) {
            return formatDate(date, formatPattern, null, null, null);
        }

        public static String formatDate(Date date, String formatPattern, Locale locale) {
            return formatDate(date, formatPattern, null, locale, null);
        }

        public static String formatDate(Date date, String formatPattern, TimeZone timeZone, Locale locale) {
            return formatDate(date, formatPattern, timeZone, locale, null);
        }

        public static String formatDate(Date date, String formatPattern, TimeZone timeZone, Locale locale,
                CaseMode caseMode) {
            return getInstance().formatDate(date, formatPattern, timeZone, locale, caseMode);
        }
    }
}
