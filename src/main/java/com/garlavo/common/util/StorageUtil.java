package com.garlavo.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Provides application storage paths
 */
public final class StorageUtil {

    private static CacheDirProvider provider;

    static {
        // API 8 introduced Context.getExternalCacheDir; older platforms build the equivalent path
        // by hand.
        if(Build.VERSION.SDK_INT >= 8) {
            provider = new ExternalCacheDirProvider();
        } else {
            provider = new DefaultCacheDirProvider();
        }
    }

    private interface CacheDirProvider {
        File getCacheDir(Context context);
    }

    /**
     * Extends the default provider so it inherits that class while overriding the lookup.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class ExternalCacheDirProvider extends DefaultCacheDirProvider {
        @Override
        public File getCacheDir(Context context) {
            return context.getExternalCacheDir();
        }
    }

    private static class DefaultCacheDirProvider implements CacheDirProvider {
        @Override
        public File getCacheDir(Context context) {
            return new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName() + "/cache");
        }
    }

    /**
     * Checks whether the external storage is mounted to the app.
     * @return True if the external storage exists and is mounted, false otherwise.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Prefers the external cache when storage is mounted and the directory is usable, and
     * otherwise falls back to internal cache, so a null context cache is the only null result.
     */
    public static File getCacheDirectory(Context context) {
        File file = null;
        if(isExternalStorageMounted()) {
            file = getExternalCacheDirectory(context);
        }
        if(file == null) {
            file = context.getCacheDir();
        }
        return file;
    }

    /**
     * If the subdirectory cannot be created, the cache root itself is returned, so callers may get
     * a directory shared with other content.
     */
    public static File getSubDirectory(Context context, String subDir){
        File cacheDir = getCacheDirectory(context);
        File subDirFile = new File(cacheDir, subDir);
        if (!subDirFile.exists()) {
            if (subDirFile.mkdirs()) {
                return subDirFile;
            } else {
                return cacheDir;
            }
        } else {
            return subDirFile;
        }
    }

    /**
     * Create a .nomedia file in the directory. It'll make the media scanner do not scan the media files in the directory
     */
    public static void createNoMediaFile(File directory) {
        // Failure is only logged; media scanning of the directory is then not suppressed.
        File nomediaFile = new File(directory, ".nomedia");
        try {
            if(!nomediaFile.exists()) {
                nomediaFile.createNewFile();
            }
        } catch (IOException e) {
            Log.w("StorageUtil", "Can't create \".nomedia\" file in " + directory + ".", e);
        }
    }

    /**
     * Gets the app's cache directory on the device's external storage.
     * @param context The context
     * @return The file of the cache directory, or null if the directory can't be created.
     */
    private static File getExternalCacheDirectory(Context context) {
        File file = provider.getCacheDir(context);
        if(file == null) {
            Log.w("StorageUtil", "No cache directory.");
            return null;
        }
        // Returns null only when the directory is missing and cannot be created.
        if(!file.exists() && !file.mkdirs()) {
            Log.w("StorageUtil", "Unable to create external cache directory.");
            return null;
        }
        return file;
    }
}
