package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Storage utility.
 */
public final class StorageUtil {

    private static final String TAG = "StorageUtil";
    /**
     * Chosen once in the static initializer and shared by every call.
     */
    private static StorageCompatImpl IMPL;

    static {
        // Context.getExternalCacheDir() exists from API level 8; older platforms build the same
        // path by hand.
        if (Build.VERSION.SDK_INT >= 8) {
            IMPL = new FroyoStorageCompatImpl();
        } else {
            IMPL = new BaseStorageCompatImpl();
        }
    }

    /**
     * Only static helpers, so no instances.
     */
    private StorageUtil() {
    }

    /**
     * Returns true if external storage is available
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns application cache directory. Cache directory will be created on SD card
     * ("/Android/data/[app_package_name]/cache") if card is mounted, otherwise the
     * context's internal cache directory is used.
     * 
     * @param context
     *            Application context.
     * @return file Cache directory.
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        // External storage is preferred. A null from getExternalCacheDirectory (directory could
        // not be created) falls through to the internal cache.
        if (isExternalStorageMounted()) {
            appCacheDir = getExternalCacheDirectory(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    /**
     * Returns individual application cache directory inside the application cache directory.
     * Falls back to the application cache directory if the sub directory can't be created.
     * 
     * @param context
     *            Application context.
     * @param cacheDir
     *            Cache directory path (e.g.: "AppCacheDir", "AppDir/cache/images").
     */
    public static File getIndividualCacheDirectory(Context context, String cacheDir) {
        File baseCacheDir = getCacheDirectory(context);
        File individualCacheDir = new File(baseCacheDir, cacheDir);
		// No exception on failure: if the sub directory can't be made, callers get the shared base
		// cache directory instead, so they may write alongside other cache users.
		if (!individualCacheDir.exists()) {
			if (!individualCacheDir.mkdirs()) {
				individualCacheDir = baseCacheDir;
			}
		}
		return individualCacheDir;
    }

    /**
     * Returns specified application cache directory. Cache directory will be
     * created on SD card if card is mounted, otherwise the context's internal
     * cache directory is used.
     * 
     * @param context
     *            Application context.
     * @param cacheDir
     *            Cache directory path (e.g.: "foobar/cache").
     * @return file Cache directory.
     */
    public static File getSpecifiedCacheDirectory(Context context, String cacheDir) {
        File appCacheDir = null;
        if (isExternalStorageMounted()) {
            File sdcard = Environment.getExternalStorageDirectory();
            appCacheDir = new File(sdcard, cacheDir);
        }
        // cacheDir is resolved against the external storage root, not the package directory. On
        // fallback the internal cache directory is returned without cacheDir appended.
        if (appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs())) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    /***
     * Create a new ".nomedia" file, if one already doesn't exist, in the directory given. When a ".nomedia" file is
     * present in a directory, the system's media scanner won't scan the contents of the file or any subdirectories.
     * 
     * @param baseDirectory
     *            Directory in which to create the new ".nomedia" file.
     */
    public static void makeNomediaDirectory(File baseDirectory) {
		File noMediaFile = new File(baseDirectory, ".nomedia");
		try {
			// An existing file is left as is. A creation failure is only logged and reported,
			// never thrown.
			if (!noMediaFile.exists()) {
				noMediaFile.createNewFile();
			}
		}
		catch (IOException e) {
			Log.w(TAG, "Can't create \".nomedia\" file in " + baseDirectory + ".", e);
			NLog.exception(e);
		}

    }

    /**
     * Return the file path of "/proc/cpuinfo"
     * 
     * @return String filepath
     */
    public static String getProcCpuInfoPath() {
        return "/proc/cpuinfo";
    }

    /**
     * Return the file path of "/proc/stat"
     * 
     * @return String filepath
     */
    public static String getProcStatPath() {
        return "/proc/stat";
    }

    private static File getExternalCacheDirectory(Context context) {
        File dataDir = IMPL.getExternalCacheDir(context);
        // Returns null rather than an uncreatable directory so getCacheDirectory can fall back to
        // internal storage.
        if (dataDir == null || (!dataDir.exists() && !dataDir.mkdirs())) {
            Log.w(TAG, "Unable to create external cache directory");
            return null;
        }
        return dataDir;
    }

    private static interface StorageCompatImpl {
        public File getExternalCacheDir(Context context);
    }

    private static class BaseStorageCompatImpl implements StorageCompatImpl {
        public File getExternalCacheDir(Context context) {
            File externalStorageDir = Environment.getExternalStorageDirectory();
            // Mirrors the package-specific layout that API 8 returns through Context.
            return new File(externalStorageDir, "/Android/data/" + context.getPackageName() + "/cache");
        }
    }

    @TargetApi(8)
    private static class FroyoStorageCompatImpl extends BaseStorageCompatImpl {
        @Override
        public File getExternalCacheDir(Context context) {
            return context.getExternalCacheDir();
        }
    }

}
