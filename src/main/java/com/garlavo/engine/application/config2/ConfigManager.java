/*
 * Resolves configuration strings for the app by layering several sources: a built-in XML
 * configuration, a remote Configuration2 applied through setConfiguration, persisted testing
 * selections, county and language endpoint maps, and merged localization Properties. onInit reads
 * the stored county and language, copies the testing preferences into memory and parses the
 * built-in configuration, so the lookups expect it to have run. getValue and getParam go through
 * lookup and findValue, which try testing entries, then the county map, then the language map,
 * then the base endpoints, and format the hit through ResolveOptions. Placeholder text is expanded
 * by the expandPlaceholders and resolve pair, which call each other recursively. Configuration,
 * locale and localization state is guarded by the static lock, while the listener sets use the
 * instance monitor and are notified from copies.
 */
package com.garlavo.engine.application.config2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config.Config;
import com.garlavo.engine.application.config.Configuration2;
import com.garlavo.engine.application.config.json.ConfigImpl;
import com.garlavo.engine.application.config.json.XmlConfigParser;
import com.garlavo.engine.application.data.DefaultJsonFactory;
import com.garlavo.engine.application.data.JsonFactory;
import com.garlavo.engine.application.data.JsonPrimitive;
import com.garlavo.engine.application.data.JsonValue;
import com.garlavo.engine.application.data.PrimitiveNode;
import com.garlavo.engine.application.data.ValueFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 配置管理器.
 * 负责读取内置配置, 应用动态配置与测试配置, 并加载当前语言的本地化字符串.
 * 注册的监听对象为普通强引用, 需要手动移除.
 */
public class ConfigManager extends AppModule {

    /**
     * Fetches the shared instance from the AppModule registry by its key and casts it. The
     * ConfigAccess helpers, ConfigValue.defaultFormatter and the public ResolveOptions constructor
     * all go through here, so they depend on the module being registered.
     */
    public static ConfigManager getInstance() {
        return (ConfigManager)
                AppModule.ModuleRegistry.get("lib.manager.configuration");
    }

    /**
     * Static monitor for configuration, locale, settings, testing and localization state. Java
     * monitors are reentrant, so a lookup that expands placeholders can call lookup again while
     * already holding it.
     */
    private static final Object lock = new Object();

    /**
     * 语言设定变更监听. 新设定的语言或国家代码为null, 表示使用默认值(系统).
     */
    public interface LocaleChangeListener {

        /**
         * 语言设定有改变.
         * @param sender 相关的设定管理器实例
         * @param language 新的语言编码, null表示使用系统默认
         * @param overridden 由设置语言的调用方传入的标记
         * @param reloaded 是否有本地化数据源因此被移除
         */
        void onLanguageChanged(ConfigManager sender,String language,boolean overridden,boolean reloaded);

    }

    /**
     * Holds the stored county and language codes, which are read once in loadPreferences.
     */
    private SharedPreferences configPrefs;

    /**
     * Created lazily under the instance monitor. The LinkedHashSet keeps the order in which
     * listeners were added and ignores a listener that is added twice.
     */
    private Set<LocaleChangeListener> languageListeners;

    /**
     * 当前的语言, 本地化及国家设定.
     */
    private String language,locale,county;

    public interface DynamicConfigListener {

        void onDynamicConfigurationChanged(ConfigManager sender, Configuration2 config, boolean firstTime);

    }

    /**
     * Same handling as languageListeners: created on first add, insertion-ordered, strong
     * references, guarded by this rather than lock.
     */
    private Set<DynamicConfigListener> dynamicListeners;

    /**
     * Default options bound to this manager with no flags set. They are used when a caller passes
     * null options and by ConfigValue.defaultFormatter. Because the package constructor builds
     * them, init() is not called on them.
     */
    private final ResolveOptions resolver=new ResolveOptions(this);

    /**
     * Last configuration and testing source passed to setConfiguration; both stay null until the
     * first call.
     */
    private Configuration2 configuration;
    private Configuration2.NestedMap configurationSource;
    /**
     * Menus entry for the stored county code, cached on each applied configuration so that plain
     * lookups skip the search.
     */
    private Configuration2.NamedMap<Configuration2.Endpoint> countyEntries;
    /**
     * Actions entry for the effective locale. It is recomputed when a configuration is applied and
     * when the locale changes.
     */
    private Configuration2.NamedMap<Configuration2.Endpoint> languageEntries;
    /**
     * Testing name mapped to the endpoint map picked by its stored testing value. findValue checks
     * these maps in the LinkedHashMap's insertion order and returns the first hit.
     */
    private final Map<String,Configuration2.NamedMap<Configuration2.Endpoint>> activeEntries
            =new LinkedHashMap<String,Configuration2.NamedMap<Configuration2.Endpoint>>();
    /**
     * Built-in configuration parsed from the XML resource; null until setupLoaders has run.
     */
    private Config loadedConfig;

    /**
     * Three localization slots merged in index order, so a later slot overrides the same key from
     * an earlier one. loadProperties fills slot 0 with the asset source when it is empty.
     */
    private final PropertiesSource [] loaders=new PropertiesSource[3];
    /**
     * Merged localization cache. Null means it is rebuilt on the next read; setPropertiesSource
     * and setLocale set it back to null.
     */
    private Properties localization;

    /**
     * overrides keeps the values given to putOverride; resolvedSettings is the effective map of
     * "nl.app.settings" parameters with overrides applied on top. A later rebuild therefore keeps
     * the overrides.
     */
    private final Map<String,String> overrides=new HashMap<String,String>(),
            resolvedSettings=new HashMap<String,String>();

    /**
     * In-memory copy of the testing preferences, mapping a testing group name to the selected
     * value.
     */
    private final Map<String,String> testingValues=new HashMap<String,String>();

    /**
     * Preference file that persists the testing selections across launches.
     */
    private SharedPreferences testingPrefs;

    /**
     * Order matters: the locale comes from loadPreferences, and setupLoaders builds loadedConfig,
     * which getEntry, getEntries and resolve read.
     */
    @Override
    protected void onInit(Application app) {
        super.onInit(app);
        loadPreferences(app);
        loadTestings(app);
        setupLoaders(app);
    }

    /**
     * Codes are normalized before use. For example, a stored " ZH_CN " becomes language and locale
     * "zh_cn". If nothing is stored, language stays null and locale falls back to the formatted
     * system locale.
     */
    private void loadPreferences(Application app) {
        SharedPreferences prefs=configPrefs=app.getSharedPreferences("lib.preferences.manager.configuration",Context.MODE_PRIVATE);
        county=normalizeCode(prefs.getString("lib.preferences.key.manager.configuration.county",null));
        String language=this.language=normalizeCode(prefs.getString("lib.preferences.key.manager.configuration.language",null));
        this.locale=resolveLocale(language);
    }

    private void loadTestings(Application app) {

        SharedPreferences prefs=testingPrefs
                =app.getSharedPreferences("lib.preferences.manager.configuration.testings",Context.MODE_PRIVATE);

        // getAll may hold values of any preference type; each non-null value is turned into text
        // with toString, and null values are skipped.
        Map<String,?> source=prefs.getAll();
        if(source!=null) {
            Map<String,String> target=testingValues;
            Object value;
            for(Map.Entry<String,?> entry:source.entrySet()) {
                if((value=entry.getValue())!=null) {
                    target.put(entry.getKey(),value.toString());
                }
            }
        }

    }

    private void setupLoaders(Application app) {

        Resources resources=app.getResources();
        XmlConfigParser parser=new XmlConfigParser();
        parser.setResId(resources.getIdentifier("builtin_configuration","xml",app.getPackageName()));
        parser.setResources(resources);
        parser.setValueFactory(new ValueResolverFactory(resources,app.getPackageName()));
        parser.setTabFactory(new SourceFactory());
        parser.setPageFactory(new LoaderFactory());
        loadedConfig=parser.build();

    }

    @Override
    protected void onConfigChanged(Application app, Configuration config) {
        super.onConfigChanged(app, config);
        synchronized (lock) {
            //locale是否仍然保持系统默认
            if(language==null) {
                setLocale(null,true,false);
            }
        }
    }

    static final class DefaultLoader extends ConfigImpl.PageImpl {

    }

    /**
     * Page factory handed to the XML parser; every page it produces is a DefaultLoader.
     */
    static final class LoaderFactory implements ConfigImpl.PageFactory {
        @Override
        public ConfigImpl.PageImpl newPage() {
            return createLoader();
        }

        public DefaultLoader createLoader() {
            return new DefaultLoader();
        }

    }

    static final class DefaultSource extends ConfigImpl.TabImpl {

    }

    /**
     * Tab factory handed to the XML parser; every tab it produces is a DefaultSource.
     */
    static final class SourceFactory implements ConfigImpl.TabFactory {

        @Override
        public ConfigImpl.TabImpl newTab() {
            return createSource();
        }

        public DefaultSource createSource() {
            return new DefaultSource();
        }
    }

    static final class ValueResolverFactory extends DefaultJsonFactory {

        private final Resources resources;
        private final String packageName;

        ValueResolverFactory(Resources resources,String packageName) {
            this.resources=resources;
            this.packageName=packageName;
        }

        public ConfigValue createValue(Object value) {
            ConfigValue target;
            if(value==null) {
                target=ConfigValue.EmptyValue.getInstance();
            } else if(value instanceof String) {
                String rawValue=((String)value).trim();
                if(rawValue.startsWith("@string/")||rawValue.startsWith("$string/")) {
                    target=new ConfigValue.ResourceIdValue(
                            resources.getIdentifier(rawValue.substring(8),"string",packageName));
                } else if(rawValue.startsWith("@nlkey/")||rawValue.startsWith("$nlkey/")) {
                    target=new ConfigValue.KeyValue(rawValue.substring(7));
                } else {
                    target=new ConfigValue(value);
                }
            } else if(value instanceof Properties) {
                target=new ConfigValue.PropertiesValue((Properties)value);
            } else {
                target=new ConfigValue(value);
            }
            return target;
        }

        /**
         * Routes every primitive the parser creates through createValue, so all of them carry the
         * ConfigValue formatting rules.
         */
        @Override
        public JsonPrimitive createPrimitive(Object value) {
            return createValue(value);
        }
    }

    /**
     * Base node for configuration values. Formatting without an explicit formatter uses the shared
     * manager's resolver.
     */
    static class ConfigValue extends PrimitiveNode {

        @Override
        protected ValueFormatter defaultFormatter() {
            return ConfigManager.getInstance().getResolveOptions();
        }

        ConfigValue(Object value) {
            super(value);
        }

        /**
         * Single shared node for null input, so a null value does not allocate a new node each
         * time.
         */
        static final class EmptyValue extends ConfigValue {

            static EmptyValue getInstance() {
                return INSTANCE;
            }

            private static final EmptyValue INSTANCE=new EmptyValue();

            private EmptyValue() {
                super(null);
            }
        }
        
        /**
         * Stores null as its value and keeps only the id. The string is read through Resources
         * when the value is formatted, so it follows the current resource configuration.
         */
        static final class ResourceIdValue extends ConfigValue {

            public ResourceIdValue(int resourceId) {
                super(null);
                this.resourceId=resourceId;
            }

            final int resourceId;

            @Override
            public String format(ValueFormatter formatter,String defValue) {
                // Only a ResolveOptions formatter resolves the id; getStringResource returns null
                // for id 0, and in that case defValue is returned.
                return formatter instanceof ResolveOptions?((ResolveOptions)formatter).resolveResource(this,defValue)
                        :super.format(formatter,defValue);
            }
        }

        /**
         * Its value is the key text itself, so a formatter that is not a ResolveOptions sees the
         * key rather than the translation.
         */
        static final class KeyValue extends ConfigValue {

            public KeyValue(String key) {
                super(key);
                this.key=key;
            }

            final String key;

            @Override
            public String format(ValueFormatter formatter,String defValue) {
                return formatter instanceof ResolveOptions?((ResolveOptions)formatter).resolveKey(this,defValue)
                        :super.format(formatter,defValue);
            }
        }

        /**
         * Holds one entry per locale code, plus "default". resolveProperties picks the entry when
         * the value is formatted, so the result follows the current locale.
         */
        static final class PropertiesValue extends ConfigValue {

            public PropertiesValue(Properties properties) {
                super(null);
                this.properties=properties;
            }

            final Properties properties;

            @Override
            public String format(ValueFormatter formatter,String defValue) {
                return formatter instanceof ResolveOptions?((ResolveOptions)formatter).resolveProperties(this,defValue)
                        :super.format(formatter,defValue);
            }
        }

    }

    /**
     * The manager calls setLanguage and then getProperties on each merge, and it calls reset when
     * the locale changes. A source whose reset returns false is dropped from its slot.
     */
    public interface PropertiesSource {

        /**
         * 设置当前使用的语言编码.
         * @param language 语言编码.
         */
        void setLanguage(String language);

        /**
         * 本方法仅返回当前语言版本的设定集合.
         */
        Properties getProperties();

        /**
         * 清除已加载的内容.
         * @return true: 数据源仍然有效. false: 数据源应被移除.
         */
        boolean reset();

        /**
         * 从Asset中加载本地化字符串.
         * Asset文件夹中的文件名格式为 前缀_语言编码.扩展名, 文件内容为Properties格式.
         */
        public class AssetPropertiesSource implements PropertiesSource {

            /**
             * Maps a normalized language code, or null for files without an underscore, to the
             * asset paths for that code, in the order assets.list returned them.
             */
            private final Map<String,List<String>> index=new HashMap<String,List<String>>(4);
            private final String basePath;
            private final AssetManager assets;

            /**
             * Assets are listed once here, so the index reflects the folder contents at
             * construction time.
             */
            public AssetPropertiesSource(AssetManager assets,String basePath) {
                this.basePath=basePath;
                this.assets=assets;
                indexFiles();
            }

            private String language;
            private boolean loaded;
            private Properties properties;

            @Override
            public void setLanguage(String language) {
                this.language=language;
            }

            /**
             * Returning true keeps this source registered. The cache is dropped so that the next
             * getProperties reloads for the language set in the meantime.
             */
            @Override
            public boolean reset() {
                loaded=false;
                properties=null;
                return true;
            }

            @Override
            public Properties getProperties() {
                // The result is cached until reset, so a later setLanguage alone does not reload
                // anything.
                if(!loaded) {
                    Properties dest=new Properties();
                    List<String> localFiles=null;
                    // Candidates run from longest to shortest and the first indexed code wins. For
                    // example, language "zh_cn_qd" tries zh_cn_qd, then zh_cn, then zh. Only if
                    // none of them is indexed is "default" used.
                    for(String l:localeCandidates(language)) {
                        if(index.containsKey(l)) {
                            localFiles=index.get(l);
                            break;
                        }
                    }
                    if(localFiles==null) {
                        localFiles=index.get("default");
                    }
                    if(localFiles!=null) {
                        // All files for the chosen code are loaded into one Properties; when two
                        // files define the same key, the file loaded later wins.
                        for(String f:localFiles) {
                            loadFile(dest,f);
                        }
                    }
                    // loaded is set even when nothing was found. An empty result is stored as
                    // null, which the merge in loadProperties skips.
                    this.loaded=true;
                    this.properties=dest.isEmpty()?null:dest;
                }
                return properties;
            }

            /**
             * For example, "strings_zh_CN.properties" loses its extension after the last dot, is
             * split at the first underscore and is filed under "zh_cn" as
             * "localization/strings_zh_CN.properties" when basePath is "localization". A listing
             * failure is logged and leaves the index empty.
             */
            private void indexFiles() {
                String[] files;
                try {
                    files=assets.list(basePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    files=null;
                }
                if(files!=null) {
                    int dotIndex,splitIndex;
                    String fn,lang;
                    Map<String,List<String>> dest=index;
                    List<String> target;
                    for(String f:files) {
                        dotIndex=f.lastIndexOf('.');
                        fn=dotIndex!=-1?f.substring(0,dotIndex):f;
                        splitIndex=fn.indexOf('_');
                        lang=splitIndex!=-1?normalizeCode(fn.substring(splitIndex+1)):null;
                        target=dest.get(lang);
                        if(target==null) {
                            dest.put(lang,target=new ArrayList<String>(1));
                        }
                        target.add(basePath+"/"+f);
                    }
                }
            }

            /**
             * An IOException is logged and the file is skipped; entries already merged from other
             * files stay in dest. The stream is closed in finally whether or not loading failed.
             */
            private void loadFile(Properties dest,String f) {
                InputStream in=null;
                try {
                    in=assets.open(f);
                    dest.load(in);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(in!=null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Fixed set of strings that ignores the language. reset returns false, so the manager
         * drops it from its slot on the first locale change.
         */
        class StringPropertiesSource implements PropertiesSource {

            private Properties properties;

            public StringPropertiesSource(String content) {
                this(parse(content));
            }

            public StringPropertiesSource(Properties properties) {
                // An empty or null set is stored as null so that the merge skips it.
                this.properties=properties!=null&&!properties.isEmpty()?properties:null;
            }

            /**
             * A read error is logged and whatever was parsed so far is returned.
             */
            private static Properties parse(String content) {
                StringReader reader=new StringReader(content);
                Properties properties=new Properties();
                try {
                    properties.load(reader);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    reader.close();
                }
                return properties;
            }

            @Override
            public void setLanguage(String language) {

            }

            @Override
            public boolean reset() {
                properties=null;
                return false;
            }

            @Override
            public Properties getProperties() {
                return properties;
            }
        }

    }

    /**
     * Static shortcuts that forward every call to the shared instance from getInstance.
     */
    public static final class ConfigAccess {

        public static JsonFactory getValueFactory() {
            return ConfigManager.getInstance().createValueFactory();
        }

        public static String getValue(String key) {
            return ConfigManager.getInstance().getValue(key);
        }

        public static String getValue(String key,ResolveOptions options) {
            return ConfigManager.getInstance().getValue(key,options);
        }

        public static String getParam(String key,String subKey) {
            return ConfigManager.getInstance().getParam(key,subKey);
        }

        public static String getDefaultString(String key) {
            return ConfigManager.getInstance().getDefaultString(key);
        }

        public static Config.PageEntry getEntry(String id) {
            return ConfigManager.getInstance().getEntry(id);
        }

        public static List<Config.TabEntry> getEntries(String id) {
            return ConfigManager.getInstance().getEntries(id);
        }

        public static void putOverride(String key,String value) {
            ConfigManager.getInstance().putOverride(key,value);
        }

        /**
         * Builds ResolveOptions that carry one per-request override. An int override is stored as
         * its decimal string, for example 3 becomes "3".
         */
        public static final class RequestFactory {

            public static ResolveOptions create(String key,int value) {
                return new ResolveOptions().putOverride(key,value);
            }

            public static ResolveOptions create(String key,String value) {
                return new ResolveOptions().putOverride(key,value);
            }

        }

        public static final class LocalizedText {

            /**
             * 返回当前语言的本地化字符串, 未找到时返回null.
             */
            public static String getLocalized(String id) {
                return ConfigManager.getInstance().getLocalizedString(id);
            }

        }

    }

    /**
     * Per-request lookup options and the ValueFormatter used for configuration values. Flag bit 1
     * means an explicit configuration was set, bit 2 means an explicit testing source was set, and
     * bit 4 makes findValue pick the county map by getKey().
     */
    public static class ResolveOptions implements ValueFormatter {

        private int flags;
        private String key;
        private Configuration2 configuration;
        private Configuration2.NestedMap configurationSource;

        private final ConfigManager owner;

        /**
         * Binds to the shared manager and runs the init hook; the package constructor used for the
         * manager's own resolver skips init.
         */
        public ResolveOptions() {
            this(ConfigManager.getInstance());
            init();
        }

        ResolveOptions(ConfigManager owner) {
            this.owner=owner;
        }

        protected void init() {

        }

        /**
         * True only when every bit in flag is set.
         */
        boolean hasFlag(int flag) {
            return (flags&flag)==flag;
        }

        Configuration2 getConfiguration() {
            return configuration;
        }

        Configuration2.NestedMap getConfigurationSource() {
            return configurationSource;
        }

        String getKey() {
            return key;
        }

        /**
         * The flag is set even for a null argument. findValue then looks in no configuration at
         * all, rather than falling back to the manager's current one.
         */
        ResolveOptions setConfiguration(Configuration2 configuration) {
            this.flags|=1;
            this.configuration=configuration;
            return this;
        }

        /**
         * As with setConfiguration, a null source still sets the flag, and findValue then skips
         * the testing overrides entirely.
         */
        ResolveOptions setConfigurationSource(Configuration2.NestedMap configurationSource) {
            this.flags|=2;
            this.configurationSource=configurationSource;
            return this;
        }

        private Map<String,String> overrides;

        /**
         * Overrides are created lazily by putOverride; resolve checks them first, before any other
         * source.
         */
        String getOverride(String key) {
            return overrides!=null?overrides.get(key):null;
        }

        public ResolveOptions putOverride(String key,int value) {
            return putOverride(key,String.valueOf(value));
        }

        public ResolveOptions putOverride(String key,String value) {
            overrideMap(true).put(key,value);
            return this;
        }

        private Map<String,String> overrideMap(boolean init) {
            Map<String,String> overrides=this.overrides;
            if(init&&overrides==null) {
                this.overrides=overrides=new HashMap<String,String>();
            }
            return overrides;
        }

        @Override
        public String format(JsonValue value,String defValue) {
            Object valueData=value.getValue();
            // The value's name is passed as the location, so a ${name} token can resolve as a
            // parameter of the endpoint with that name. A null value data returns defValue without
            // expansion.
            return valueData!=null?owner.expandPlaceholders(valueData.toString(),value.getName(),null,this):defValue;
        }

        /**
         * getStringResource returns null for id 0, so a missing resource yields defaultValue.
         */
        String resolveResource(ConfigValue.ResourceIdValue value,String defaultValue) {
            String target=owner.getStringResource(value.resourceId);
            return target!=null?target:defaultValue;
        }

        /**
         * Reads the merged localization under the manager's lock; a key that is not present yields
         * defaultValue.
         */
        String resolveKey(ConfigValue.KeyValue value,String defaultValue) {
            String target=owner.getLocalizedString(value.key);
            return target!=null?target:defaultValue;
        }

        /**
         * Picks the entry for the current locale or "default"; when neither exists, defValue is
         * returned.
         */
        String resolveProperties(ConfigValue.PropertiesValue value,String defValue) {
            String target=owner.resolveProperties(value.properties);
            return target!=null?target:defValue;
        }
    }

    /**
     * 配置表变更加载器.
     */
    public static class FeedTestingLoader {

        /**
         * configValue starts as the constructor argument. feedMode records whether the last load
         * found no matching entry, and configLoaded stops a second "nl.app.config" read.
         */
        private String configValue,feedValue;
        private boolean feedMode = false;
        private Configuration2 configuration2;
        private Configuration2.NestedMap configurationSource;

        private String configName,testingName;

        private boolean configLoaded;

        /**
         * The initial config value is replaced by the first load(), which runs in entry-matching
         * mode.
         */
        public FeedTestingLoader(String config) {
            this.configValue=config;
        }

        /**
         * A blank name becomes null, which turns off group matching in findEntry.
         */
        public FeedTestingLoader setConfigName(String name) {
            this.configName=trimToNull(name);
            return this;
        }

        public FeedTestingLoader setTestingName(String name) {
            this.testingName=trimToNull(name);
            return this;
        }

        /**
         * Clears the source, so setConfigurationSource must be called afterwards to keep one.
         */
        public FeedTestingLoader setConfiguration(Configuration2 configuration) {
            this.configuration2=configuration;
            this.configurationSource=null;
            return this;
        }

        public FeedTestingLoader setConfigurationSource(Configuration2.NestedMap configurationSource) {
            this.configurationSource=configurationSource;
            return this;
        }

        public boolean isFeedMode() {
            return feedMode;
        }

        /**
         * Two-step cycle. The first call looks for a matching group or item id. If there is none,
         * it switches to feed mode and reads "nl.feed.testings". The next call in feed mode reads
         * "nl.app.config" and leaves feed mode once that value is non-null.
         */
        public void load() {
            if(feedMode) {
                // Both flags are set even when the fields are null, so the lookup uses exactly
                // this loader's configuration and source and not the manager's.
                ResolveOptions options=new ResolveOptions();
                options.setConfiguration(configuration2);
                options.setConfigurationSource(configurationSource);
                if(!configLoaded) {
                    // If the value is still null, feedMode stays true and a later load() tries
                    // again.
                    configValue=ConfigManager.getInstance().getValue("nl.app.config",options);
                    if(configValue!=null) {
                        feedMode=false;
                        configLoaded=true;
                    }
                }
            } else {
                // This call replaces configValue whether or not a match is found, so a previous
                // value is lost when nothing matches.
                configValue=findConfigEntry();
                if(configValue==null) {
                    feedMode =true;
                    ResolveOptions options=new ResolveOptions();
                    options.setConfiguration(configuration2);
                    options.setConfigurationSource(configurationSource);
                    feedValue=ConfigManager.getInstance().getValue("nl.feed.testings",options);
                }
            }
        }

        /**
         * A feed value counts only while in feed mode; after load() leaves feed mode, this returns
         * false even though feedValue is kept.
         */
        public boolean hasFeedValue() {
            return feedMode&&feedValue!=null;
        }

        public String getConfigValue() {
            return configValue;
        }

        public String getFeedValue() {
            return feedValue;
        }

        /**
         * Reads "nl.feed.localization" against this loader's configuration and source on each
         * call; the result is not cached.
         */
        public String getLocalization() {
            ResolveOptions options=new ResolveOptions();
            options.setConfiguration(configuration2);
            options.setConfigurationSource(configurationSource);
            return ConfigManager.getInstance().getValue("nl.feed.localization",options);
        }

        public Configuration2 getConfiguration() {
            return configuration2;
        }

        public Configuration2.NestedMap getConfigurationSource() {
            return configurationSource;
        }

        private String findConfigEntry() {
            Configuration2.Identifiable entry=findEntry(configuration2);
            return entry!=null?entry.getId():null;
        }

        /**
         * Groups are tried first, matched by exact label against configName; then items are tried
         * with matches against testingName. The first hit wins. Both checks are skipped when their
         * name is null.
         */
        private Configuration2.Identifiable findEntry(Configuration2 configuration) {
            if(configuration!=null) {
                List<Configuration2.MenuGroup> groups;
                if(configName!=null&&(groups= configuration.getGroups())!=null) {
                    for(Configuration2.MenuGroup item:groups) {
                        if(configName.equals(item.getLabel())) {
                            return item;
                        }
                    }
                }
                List<Configuration2.MenuItem2> items;
                if(testingName!=null&&(items= configuration.getItems())!=null) {
                    for(Configuration2.MenuItem2 item:items) {
                        if(matches(item.getLabel(),testingName)) {
                            return item;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * 以REG开头的标签按其后的正则表达式匹配, 否则按全文匹配.
         */
        private static boolean matches(String label,String value) {
            // For example, label "REG test_.*" uses the pattern "test_.*", which must match the
            // whole of "test_a". A label of just "REG" has an empty pattern and never matches.
            boolean matched;
            if(label.startsWith("REG")) {
                String matcher=label.substring(3).trim();
                matched=matcher.length()!=0&&Pattern.matches(matcher,value);
            } else {
                matched=label.equals(value);
            }
            return matched;
        }

        /**
         * Trims the value and turns an empty result into null, so callers test only for null.
         */
        private static String trimToNull(String value) {
            if(value!=null) {
                value=value.trim();
                if(value.length()!=0) {
                    return value;
                }
            }
            return null;
        }

    }

    /**
     * 添加动态配置参数改变监听.
     */
    public void addDynamicListener(DynamicConfigListener l) {
        // A null listener is ignored. Registration uses the instance monitor and not lock, so it
        // does not wait on lookups.
        if(l!=null) {
            synchronized(this) {
                Set<DynamicConfigListener> listeners=dynamicListeners;
                if(listeners==null) {
                    listeners=new LinkedHashSet<DynamicConfigListener>();
                    this.dynamicListeners=listeners;
                }
                listeners.add(l);
            }
        }
    }

    /**
     * 移除相应的动态监听.
     */
    public void removeDynamicListener(DynamicConfigListener l) {
        if(l!=null) {
            synchronized(this) {
                if(dynamicListeners!=null) {
                    dynamicListeners.remove(l);
                }
            }
        }
    }

    /**
     * 将远程配置应用于当前参数管理中. 配置有变化时通知动态配置监听.
     */
    public void setConfiguration(Configuration2 configuration,Configuration2.NestedMap source) {
        // Sources are compared by reference, so passing the same objects again does nothing.
        // firstTime is true whenever the previous configuration was null, including after an
        // explicit reset to null.
        synchronized (lock) {
            Configuration2 prevConfig=this.configuration;
            Configuration2.NestedMap prevSource=this.configurationSource;
            if(configuration!=prevConfig||source!=prevSource) {
                this.configuration=configuration;
                this.configurationSource=source;
                applyConfiguration(configuration,source,prevConfig==null);
            }
        }
    }

    /**
     * Settings, county and language maps and testing entries are all rebuilt before listeners run,
     * so listeners that read values see the new state. Because setConfiguration holds lock here,
     * the callbacks also run while lock is held.
     */
    private void applyConfiguration(Configuration2 config,Configuration2.NestedMap configSource,boolean firstTime) {
        rebuildSettings(config);
        updateCountyEntries(config);
        updateLanguageEntries(config);
        rebuildLoadedEntries(configSource);
        notifyDynamicListeners(config,firstTime);
    }

    /**
     * The set is copied under the instance monitor and called outside it, so a listener may add or
     * remove listeners during its callback without a ConcurrentModificationException.
     */
    private void notifyDynamicListeners(Configuration2 config,boolean firstTime) {
        Object[] listeners;
        synchronized(this) {
            Set<DynamicConfigListener> held=dynamicListeners;
            listeners=held!=null&&held.size()>0?held.toArray():null;
        }
        DynamicConfigListener l;
        if(listeners!=null) {
            for(int i=0,z=listeners.length;i<z;i++) {
                l=(DynamicConfigListener)listeners[i];
                l.onDynamicConfigurationChanged(this,config,firstTime);
            }
        }
    }

    /**
     * 获取配置项的值.
     */
    public String getValue(String key) {
        return getValue(key,(ResolveOptions) null);
    }

    /**
     * 按指定选项获取配置项的值.
     */
    public String getValue(String key,ResolveOptions options) {
        // SecondaryEntryLookup returns the matched endpoint's URL, so getValue yields the endpoint
        // URL after formatting; subkey is unused.
        return lookup(key,null,options,EntryLookup.SecondaryEntryLookup.INSTANCE);
    }

    /**
     * 获取配置项的指定参数.
     */
    public String getParam(String key,String subKey) {
        return getParam(key,subKey,(ResolveOptions) null);
    }

    /**
     * 按指定选项获取配置项的指定参数.
     */
    public String getParam(String key,String subKey,ResolveOptions options) {
        // PrimaryEntryLookup reads the parameter named subKey from the matched endpoint's params.
        return lookup(key,subKey,options,EntryLookup.PrimaryEntryLookup.INSTANCE);
    }

    /**
     * 请求默认配置表中的变量.
     */
    public String getDefaultString(String id) {
        // Skips the endpoint layers: the result comes from the resolver's overrides, the effective
        // settings, or the built-in params, in that order.
        return resolve(id,null,null,resolver);
    }

    /**
     * 获取默认配置文件的页面配置.
     */
    public Config.PageEntry getEntry(String id) {
        // Reads only the built-in configuration, so the remote configuration never changes pages.
        Map<String,Config.PageEntry> entries=loadedConfig.getPages();
        return entries!=null?entries.get(id):null;
    }

    /**
     * 获取默认配置文件的Tab配置列表.
     */
    public List<Config.TabEntry> getEntries(String id) {
        // Like getEntry, this reads tab lists only from the built-in configuration.
        Map<String,List<Config.TabEntry>> tabs=loadedConfig.getTabs();
        return tabs!=null?tabs.get(id):null;
    }

    /**
     * 通过资源系统取值. 资源ID为0时返回null.
     */
    public String getStringResource(int value) {
        // Resources.getIdentifier yields 0 for an unknown name, so a missing "@string/" target
        // ends up here as null.
        return value!=0?getResources().getString(value):null;
    }

    public String getLocalizedString(String key) {
        synchronized(lock) {
            // loadProperties rebuilds the merged cache if it was cleared; a key that is not
            // present returns null.
            return loadProperties().getProperty(key);
        }
    }

    /**
     * 按当前语言从多语言集合中取值, 未找到时使用"default".
     */
    public String resolveProperties(Properties properties) {
        String key,target=null;
        if(properties!=null) {
            synchronized (lock) {
                // For example, with locale "zh_cn" and entries for "zh" and "default", "zh_cn"
                // misses, "zh" hits and is returned. "default" is used only when every candidate
                // misses.
                for(String code:localeCandidates(this.locale)) {
                    key=properties.getProperty(code);
                    if(key!=null) {
                        target=key;
                        break;
                    }
                }
                if(target==null) {
                    target=properties.getProperty("default");
                }
            }
        }
        return target;
    }

    /**
     * 设置指定位置的本地化数据源, 并清除已合并的本地化字符串.
     */
    public void setPropertiesSource(int index,PropertiesSource source) {
        // index must be 0, 1 or 2. The new source gets the current locale at once, and the merged
        // cache is dropped so it is rebuilt on the next read. Passing null empties the slot.
        synchronized (lock) {
            if(source!=null) {
                source.setLanguage(locale);
            }
            loaders[index]=source;
            localization=null;
        }
    }

    /**
     * 重置所有数据源, 移除失效的数据源.
     * @return 是否有数据源被移除
     */
    private boolean clearInvalidLoaders() {
        // Every source is reset, including the ones that stay. Slots whose reset returns false are
        // set to null.
        PropertiesSource[] sources=loaders;
        boolean removed=false;
        PropertiesSource source;
        for(int i=0;i<sources.length;i++) {
            source=sources[i];
            if(source!=null&&!source.reset()) {
                removed=true;
                sources[i]=null;
            }
        }
        return removed;
    }

    /**
     * 合并各数据源的本地化字符串. 结果会被缓存.
     */
    private Properties loadProperties() {
        // Callers hold lock. The cache is stored before it is filled, and it stays until a source
        // or locale change clears it.
        Properties target=localization;
        if(target==null) {
            target=new Properties();
            localization=target;
            String lang=this.locale;
            PropertiesSource[] sources=loaders;
            // Slot 0 is filled lazily with assets from the "localization" folder, so registering
            // slot 0 with setPropertiesSource replaces the asset strings.
            if(sources[0]==null) {
                sources[0]=new PropertiesSource.AssetPropertiesSource(getResources().getAssets(),"localization");
            }
            PropertiesSource source;
            Properties dest;
            int i=0,z=sources.length;
            for(;i<z;i++) {
                source=sources[i];
                if(source!=null) {
                    // The language is set on each merge, but a source such as
                    // AssetPropertiesSource keeps its cached result until reset, which setLocale
                    // calls.
                    source.setLanguage(lang);
                    dest=source.getProperties();
                    if(dest!=null) {
                        target.putAll(dest);
                    }
                }
            }
        }
        return target;
    }

    /**
     * 在当前的配置管理器中覆盖已指定配置键的数据.
     */
    public void putOverride(String key,String value) {
        // Writing both maps makes the override take effect at once, and because rebuildSettings
        // adds overrides last, it also survives later configurations.
        synchronized (lock) {
            overrides.put(key, value);
            resolvedSettings.put(key, value);
        }
    }

    /**
     * The map is cleared first, so a null configuration or a missing "nl.app.settings" endpoint
     * leaves only the overrides.
     */
    private void rebuildSettings(Configuration2 configuration) {
        Configuration2.NamedMap<Configuration2.Endpoint> endpoints;
        Configuration2.Endpoint endpoint;
        JsonValue settings=
                (endpoints=configuration!=null?configuration.getEndpoints():null)!=null
                        &&(endpoint=endpoints.get("nl.app.settings"))!=null
                        ?endpoint.getParams():null;
        Map<String,String> dest=resolvedSettings;
        dest.clear();
        if(settings!=null) {
            JsonValue value;
            for(Map.Entry<String,JsonValue> entry:settings.entries()) {
                value=entry.getValue();
                // Only parameters whose value passes hasType(1) are copied as text; all others are
                // left out of the settings.
                if(value.hasType(1)) {
                    dest.put(entry.getKey(),value.asString());
                }
            }
        }
        dest.putAll(overrides);

    }

    private void updateCountyEntries(Configuration2 configuration) {
        countyEntries=findEntry(county,configuration);
    }

    private void updateLanguageEntries(Configuration2 configuration) {
        languageEntries=findLanguageEntry(locale,configuration);
    }

    /**
     * The county match is an exact key lookup in getMenus, with no fallback to shorter codes.
     */
    private Configuration2.NamedMap<Configuration2.Endpoint> findEntry(String key,Configuration2 configuration) {
        Configuration2.NamedMap<Configuration2.Endpoint> target=null;
        if(key!=null&&configuration!=null) {
            Configuration2.NamedMap<Configuration2.NamedMap<Configuration2.Endpoint>> entries=configuration.getMenus();
            if(entries!=null) {
                target=entries.get(key);
            }
        }
        return target;
    }

    /**
     * Unlike the county map, the language map falls back through shorter codes. For example,
     * "pt_br" tries "pt_br" and then "pt" in getActions.
     */
    private Configuration2.NamedMap<Configuration2.Endpoint> findLanguageEntry(String code,Configuration2 configuration) {
        if(code!=null&&configuration!=null) {
            Configuration2.NamedMap<Configuration2.NamedMap<Configuration2.Endpoint>> endpoints=configuration.getActions();
            if(endpoints!=null) {
                for(String lc:localeCandidates(code)) {
                    if(endpoints.containsKey(lc)) {
                        return endpoints.get(lc);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 设置语言.
     * @param language 语言编码. 可以为null, 表示恢复为系统默认
     * @param overridden 传给语言监听的标记
     * @param notify 语言未改变时是否仍然通知监听
     */
    private void setLocale(String language,boolean overridden,boolean notify) {
        // The raw language is resolved first, so null means the system locale. notify is forced to
        // true when the resolved code differs from the current locale.
        boolean reloaded=false;
        String oldValue=this.locale,
                newValue=resolveLocale(language);
        if(!sameValue(oldValue,newValue)) {
            this.locale=newValue;
            notify=true;
            // Sources are reset before the merged cache is dropped, so the rebuild reloads them
            // for the new locale instead of reusing stale data.
            reloaded=clearInvalidLoaders();
            // The merged localization cache is cleared so it reloads in the new language.
            localization=null;
            // The language map is recomputed against the current configuration; with no
            // configuration it becomes null.
            updateLanguageEntries(configuration);
        }
        if(notify) {
            // Listeners get the raw language argument, null for the system default, not the
            // resolved locale.
            notifyLanguageListeners(language,overridden,reloaded);
        }
    }

    /**
     * Same pattern as notifyDynamicListeners: copy under the instance monitor, then call each
     * listener outside it.
     */
    private void notifyLanguageListeners(String language,boolean overridden,boolean reloaded) {
        Object[] listeners=null;
        synchronized(this) {
            Set<LocaleChangeListener> held=languageListeners;
            if(held!=null&&held.size()>0) {
                listeners=held.toArray();
            }
        }
        if(listeners!=null) {
            int j=0,z=listeners.length;
            for(;j<z;j++) {
                ((LocaleChangeListener)listeners[j]).onLanguageChanged(this,language,overridden,reloaded);
            }
        }
    }

    /**
     * A non-null code is returned as given. Null becomes the formatted system locale, which is
     * itself null when the system locale has no language.
     */
    private static String resolveLocale(String code) {
        return code==null?formatLocale(Locale.getDefault()):code;
    }

    /**
     * 语言改变监听. 强引用.
     */
    public void addLanguageListener(LocaleChangeListener l) {
        if(l!=null) {
            synchronized(this) {
                Set<LocaleChangeListener> listeners=languageListeners;
                if(listeners==null) {
                    listeners=new LinkedHashSet<LocaleChangeListener>();
                    this.languageListeners=listeners;
                }
                listeners.add(l);
            }
        }
    }

    /**
     * 移除语言改变监听.
     */
    public void removeLanguageListener(LocaleChangeListener l) {
        if(l!=null) {
            synchronized(this) {
                if(languageListeners!=null) {
                    languageListeners.remove(l);
                }
            }
        }
    }

    /**
     * Returns the stored preference, which is null when the app follows the system, rather than
     * the effective locale.
     */
    public String getLanguage() {
        synchronized (lock) {
            return language;
        }
    }

    public Configuration2.NestedMap getConfigurationSource() {
        synchronized (lock) {
            return configurationSource;
        }
    }

    /**
     * sameValue treats two nulls as equal, so a null value matches a name that has no testing
     * selection.
     */
    public boolean isTestingValue(String key,String value) {
        synchronized(lock) {
            return sameValue(value,testingValues.get(key));
        }
    }

    /**
     * A null value deletes the preference and the in-memory entry. apply() writes the file
     * asynchronously while the map changes at once, and the active entry for that name is rebuilt
     * against the current source.
     */
    public void setTestingValue(String name,String value) {
        synchronized(lock) {
            if(value!=null) {
                testingPrefs.edit().putString(name,value).apply();
                testingValues.put(name,value);
            } else {
                testingPrefs.edit().remove(name).apply();
                testingValues.remove(name);
            }
            rebuildEntry(name,value,configurationSource);
        }
    }

    /**
     * Rebuilt from scratch after each configuration, so entries whose group or value is missing
     * from the new source drop out.
     */
    private void rebuildLoadedEntries(Configuration2.NestedMap source) {
        activeEntries.clear();
        for(Map.Entry<String,String> entry:testingValues.entrySet()) {
            rebuildEntry(entry.getKey(),entry.getValue(),source);
        }
    }

    /**
     * A value with no matching map removes the name. Putting an existing name keeps its place in
     * the LinkedHashMap, which sets its priority in findValue.
     */
    private void rebuildEntry(String name,String value,Configuration2.NestedMap source) {
        Configuration2.NamedMap<Configuration2.Endpoint> map=null;
        if(value!=null) {
            map=findTestingEntry(name,value,source);
        }
        if(map!=null) {
            activeEntries.put(name,map);
        } else {
            activeEntries.remove(name);
        }
    }

    /**
     * The source maps a group name to its options, and each option maps a value to an endpoint
     * map. A missing level yields null.
     */
    private Configuration2.NamedMap<Configuration2.Endpoint>
    findTestingEntry(String group,String key,Configuration2.NestedMap source) {
        Configuration2.NamedMap<Configuration2.NamedMap<Configuration2.Endpoint>> groups;
        if(source!=null) {
            groups=source.get(group);
            if(groups!=null) {
                return groups.get(key);
            }
        }
        return null;
    }

    /**
     * Exposes the manager's default options to ConfigValue.defaultFormatter.
     */
    ResolveOptions getResolveOptions() {
        return resolver;
    }

    /**
     * Returns a new factory on each call, bound to the application's current Resources.
     */
    public JsonFactory createValueFactory() {
        Application app=getApplication();
        return new ValueResolverFactory(app.getResources(),app.getPackageName());
    }

    /**
     * Sources are tried in this order: per-request override, localizations map, the location
     * endpoint's parameter named key, effective settings, then the built-in params. Text from an
     * override, an endpoint or the settings is placeholder-expanded; primitives expand themselves
     * through format.
     */
    String resolve(String key,String location,Map<String,JsonPrimitive> localizations,ResolveOptions options) {
        String value=options.getOverride(key);
        if(value!=null) {
            return expandPlaceholders(value,location,localizations,options);
        }
        JsonPrimitive primitive;
        if(localizations!=null&&(primitive=localizations.get(key))!=null) {
            return primitive.format(options);
        }
        if(location!=null) {
            // lookup takes lock again; this is safe because the monitor is reentrant when resolve
            // runs inside an earlier lookup.
            value=lookup(location,key,options,EntryLookup.PrimaryEntryLookup.INSTANCE);
            if(value!=null) {
                return expandPlaceholders(value,location,localizations,options);
            }
        }
        synchronized (lock) {
            value=resolvedSettings.get(key);
            if(value!=null) {
                return expandPlaceholders(value,location,localizations,options);
            }
        }
        // The built-in params are consulted last and outside lock, since loadedConfig is set only
        // at init.
        Map<String,JsonPrimitive> params=loadedConfig.getParams();
        if(params!=null&&(primitive=params.get(key))!=null) {
            return primitive.format(options);
        }
        return null;
    }

    /**
     * 将文本中的 ${name} 替换为对应的配置值, 未找到的替换为空串.
     */
    String expandPlaceholders(String text,String location,Map<String,JsonPrimitive> localizations,ResolveOptions options) {
        // For example, "a${x}b${x}" with x resolving to "1" becomes "a1b1" in one pass, because
        // replace substitutes every copy of "${x}". An unknown name becomes an empty string, and a
        // "${" without a closing brace stops expansion and leaves the rest unchanged.
        int z,start;
        String name,value;
        while((start=text.indexOf("${"))!=-1) {
            z=text.indexOf('}',start+2);
            if(z==-1) {
                break;
            }
            name=text.substring(start+2,z);
            value=resolve(name,location,localizations,options);
            // Replaced text is searched again from the start, so a placeholder inside a resolved
            // value is expanded too.
            text=text.replace(text.substring(start,z+1),value!=null?value:"");
        }
        return text;
    }

    /**
     * Null options fall back to the manager's resolver. The search and the formatting both run
     * under lock, so formatting sees the same state as the search.
     */
    private String lookup(String key,String subkey,ResolveOptions options,EntryLookup entryLookup) {
        String target=null;
        if(options==null) {
            options=resolver;
        }
        synchronized (lock) {
            JsonValue value=findValue(key,subkey,options,entryLookup);
            if(!value.isUndefined()) {
                target=value.format(options);
            }
        }
        return target;
    }

    /**
     * Flag 1 makes the lookup use the options' configuration and recompute the county and language
     * maps from it. Without flag 1, the manager's cached maps are used. A layer returns only when
     * it yields a defined value.
     */
    private JsonValue findValue(String key,String subkey,ResolveOptions options,EntryLookup entryLoader) {

        boolean loaded=options.hasFlag(1);
        Configuration2 configuration=loaded?options.getConfiguration():this.configuration;

        //测试设置会临时覆盖参数设置. 只用于测试用途.
        if(!options.hasFlag(2)) {
            // Without an explicit source, the prepared active testing maps are searched in
            // insertion order.
            for(Configuration2.NamedMap<Configuration2.Endpoint> map:activeEntries.values()) {
                JsonValue value=lookupEntry(map,key,subkey,entryLoader);
                if(!value.isUndefined()) {
                    return value;
                }
            }
        } else {
            // With an explicit source, the maps are resolved on the fly from the stored testing
            // values; a null source skips this layer.
            Configuration2.NestedMap source=options.getConfigurationSource();
            if(source!=null) {
                Configuration2.NamedMap<Configuration2.NamedMap<Configuration2.Endpoint>> groups;
                JsonValue value;
                for(Map.Entry<String,String> entry:testingValues.entrySet()) {
                    if((groups=source.get(entry.getKey()))!=null) {
                        value=lookupEntry(groups.get(entry.getValue()),key,subkey,entryLoader);
                        if(!value.isUndefined()) {
                            return value;
                        }
                    }
                }
            }
        }

        //根据当前国家
        Configuration2.NamedMap<Configuration2.Endpoint> target=options.hasFlag(4)
                ?findEntry(options.getKey(),configuration)
                :loaded?findEntry(county,configuration):countyEntries;
        // The county map comes from options.getKey() when flag 4 is set, otherwise from the stored
        // county code.
        JsonValue value=lookupEntry(target,key,subkey,entryLoader);
        if(!value.isUndefined()) {
            return value;
        }
        
        //根据当前语言
        target=loaded?findLanguageEntry(locale,configuration):languageEntries;
        // A language hit is returned without consulting the base endpoints.
        value=lookupEntry(target,key,subkey,entryLoader);
        
        if(value.isUndefined()) {

            //最后才查询默认的参数
            if(configuration!=null) {
                // Base endpoints are the last layer, and only if a configuration exists.
                value=lookupEntry(configuration.getEndpoints(),key,subkey,entryLoader);
            }
            
            if(value.isUndefined()) {
                return JsonValue.UNDEFINED;
            }

        }

        return value;
    }

    /**
     * A missing or disabled endpoint yields UNDEFINED, so the lookup falls through to the next
     * layer instead of stopping.
     */
    private JsonValue lookupEntry(Configuration2.NamedMap<Configuration2.Endpoint> target,String key,String subkey,EntryLookup loader) {
        JsonValue value=JsonValue.UNDEFINED;
        if(target!=null) {
            Configuration2.Endpoint item=target.get(key);
            if(item!=null&&item.isEnabled()) {
                value=loader.lookup(item,subkey);
            }
        }
        return value;
    }

    /**
     * Decides what to read from a matched endpoint: a named parameter or the URL.
     */
    interface EntryLookup {

        JsonValue lookup(Configuration2.Endpoint endpoint,String subkey);

        /**
         * Reads the parameter named subkey from the endpoint's params; an endpoint with no params
         * yields UNDEFINED.
         */
        class PrimaryEntryLookup implements EntryLookup {

            static final PrimaryEntryLookup INSTANCE=new PrimaryEntryLookup();

            @Override
            public JsonValue lookup(Configuration2.Endpoint endpoint,String subkey) {
                JsonValue parameters=endpoint.getParams();
                return parameters!=null?parameters.get(subkey):JsonValue.UNDEFINED;
            }
        }

        /**
         * Ignores subkey and returns the endpoint's URL, or UNDEFINED when it has none.
         */
        class SecondaryEntryLookup implements EntryLookup {

            static final SecondaryEntryLookup INSTANCE=new SecondaryEntryLookup();

            @Override
            public JsonValue lookup(Configuration2.Endpoint endpoint,String subkey) {
                JsonValue target=endpoint.getUrl();
                return target!=null?target:JsonValue.UNDEFINED;
            }
        }

    }

    /**
     * For example, " ZH_CN " becomes "zh_cn" and "   " becomes null. Locale.US avoids
     * locale-specific case mapping, such as the Turkish dotted i.
     */
    static String normalizeCode(String target) {
        if(target!=null) {
            target=target.trim();
            if(target.length()==0) {
                target=null;
            } else {
                target=target.toLowerCase(Locale.US);
            }
        }
        return target;
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null value.
     */
    static boolean sameValue(String str1,String str2) {
        return str1!=null?str1.equals(str2):str2==null;
    }

    /**
     * 获取locale名称列表. 由长到短.
     * 如 输入 zh_cn_qd, 返回列表为(zh_cn_qd,zh_cn,zh)
     */
    static ArrayList<String> localeCandidates(String locale) {

        // Null or empty input gives an empty list, so callers fall back to "default" only.
        ArrayList<String> target=new ArrayList<String>(4);
        if(!TextUtils.isEmpty(locale)) {
            locale=normalizeLocale(locale);
            // Trace for "zh-CN": normalized to "zh_cn", i=5 adds "zh_cn", the last "_" at 2 adds
            // "zh", and then lastIndexOf returns -1 and the loop ends.
            for(int i=locale.length();i!=-1;i=locale.lastIndexOf("_")) {
                target.add(locale=locale.substring(0,i));
            }
        }
        return target;
    }

    /**
     * Accepts both "-" and "_" separators, so "zh-CN" and "zh_cn" give the same candidates.
     */
    static String normalizeLocale(String locale) {
        return locale.replace("-", "_")
                .toLowerCase(Locale.US);
    }

    /**
     * For example, a Locale with language "zh" and country "CN" gives "zh_cn"; a variant is added
     * after another underscore. A locale with no language yields null.
     */
    static String formatLocale(Locale locale) {
        if(locale==null) {
            locale=Locale.getDefault();
        }
        StringBuilder builder=null;
        if(!TextUtils.isEmpty(locale.getLanguage())) {
            builder=new StringBuilder();
            builder.append(locale.getLanguage());
            if(!TextUtils.isEmpty(locale.getCountry())) {
                builder.append("_").append(locale.getCountry());
            }
            if(!TextUtils.isEmpty(locale.getVariant())) {
                builder.append("_").append(locale.getVariant());
            }
            return builder.toString().toLowerCase(Locale.US);
        }
        return null;
    }

}
