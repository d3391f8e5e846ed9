/*
 * Holds one brightness fraction from 0 to 1 and applies it either to the system brightness
 * setting, scaled to 0..255, or to the current window's layout params, optionally saving it to the
 * app's SharedPreferences. initialize builds the instance once, and later calls only re-run the
 * restore step with the flags from the first call. Applying to the window casts the context to
 * Activity, so restoring a saved value through initialize needs an Activity.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 管理屏幕亮度，亮度可以写入系统设置或者当前窗口，并可以保存到 SharedPreferences 中，
 * 下次创建或更新时恢复。
 */
public class ScreenBrightnessManager {

    private static ScreenBrightnessManager instance;

    public static void initialize(Context context, boolean persist) {
        // Passes false for writing the system setting, so instances made here act on the window.
        createOrUpdate(context, false, persist);
    }

    private static void createOrUpdate(Context context, boolean updateSystemSetting,
            boolean persist) {
        if (instance == null) {
            // Clamping is always on here, so an applied value never goes below minBrightness.
            instance = new ScreenBrightnessManager(context, updateSystemSetting, persist, true);
        } else {
            instance.restoreBrightness(context);
        }
    }

    public static ScreenBrightnessManager getInstance() {
        return instance;
    }

    private static final String KEY_BRIGHTNESS = "com.garlavo.media.control.assist.media_brightness_manager.key";

    private SharedPreferences prefs;
    private boolean writeSystemSetting;
    private float brightness;

    private boolean persist;  // 是否将亮度写入 SharedPreferences
    private boolean clampToMinimum;  // 是否限制最小亮度

    private static float minBrightness = 0.1f;  // 默认亮度最小值

    private ScreenBrightnessManager(Context context, boolean writeSystemSetting,
            boolean persist, boolean clampToMinimum) {
        this.clampToMinimum = clampToMinimum;
        this.writeSystemSetting = writeSystemSetting;
        this.persist = persist;

        this.prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        restoreBrightness(context);
    }

    private void restoreBrightness(Context context) {
        brightness = -1;
        float brightness = prefs.getFloat(KEY_BRIGHTNESS, -1);

        // The saved value is used only when persistence is on; -1 means nothing was saved.
        if (brightness >= 0 && persist) {
            this.brightness = brightness;
        }

        if (writeSystemSetting) {
            if (this.brightness != -1) {
                setSystemBrightness(context, this.brightness);
            } else {
                brightness = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 0xFF);
                // Turns the 0..255 setting into a fraction; for example, 128 gives about 0.502.
                brightness = brightness / 0xFF;
                this.brightness = brightness;
            }
        } else {
            if (this.brightness != -1) {
                setBrightness(context, this.brightness);
            } else {
                // With nothing saved, the field takes the system setting as a fraction and nothing
                // is applied.
                this.brightness = getSystemBrightness(context);
            }
        }
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(Context context, float brightness) {
        // After limiting to 0..1, the field and the saved value keep this number and only the
        // window gets the minimum clamp, so 0.05 is stored as 0.05 while the window receives 0.1.
        brightness = Math.min(Math.max(brightness, 0), 1);
        this.brightness = brightness;

        if (writeSystemSetting) {
            setSystemBrightness(context, brightness);
        } else {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            brightness = clampBrightness(this.brightness);
            layoutParams.screenBrightness = brightness;
            window.setAttributes(layoutParams);
        }

        if (persist) {
            saveBrightness(prefs, this.brightness);
        }
    }

    private static float getSystemBrightness(Context context) {
        int brightness = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
        // A missing setting counts as 255, full brightness; for example, 51 gives 0.2.
        return brightness / 255f;
    }

    private void setSystemBrightness(Context context, float brightness) {
        // The clamp happens before scaling and the cast truncates, so 0.5 becomes 127.
        brightness = clampBrightness(brightness) * 255;
        Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                (int) brightness);
    }

    private void saveBrightness(SharedPreferences prefs, float brightness) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(KEY_BRIGHTNESS, brightness);
        editor.apply();
    }

    private float clampBrightness(float brightness) {
        return clampToMinimum ? Math.max(brightness, minBrightness) : brightness;
    }
}
