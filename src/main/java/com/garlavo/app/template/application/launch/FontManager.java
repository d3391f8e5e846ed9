/*
 * Applies custom fonts to TextViews through the Calligraphy library: onInit registers the fontPath
 * attribute as Calligraphy's default, activities can wrap their Context, and views read fontPath
 * from their XML attributes or style and apply it. The single instance is fetched from the module
 * registry.
 */
package com.garlavo.app.template.application.launch;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.app.core.application.manager.BaseApplicationManager;
import com.garlavo.app.template.R;
import com.garlavo.engine.application.AppModule;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class FontManager extends BaseApplicationManager {

    private static final int[] FONT_PATH_ATTRS
            = new int[]{ R.attr.fontPath };

    public static FontManager getInstance() {
        // Returns whatever is registered under "app.manager.font"; a different type stored there
        // makes the cast throw ClassCastException.
        return (FontManager) AppModule.ModuleRegistry.get("app.manager.font");
    }

    @Override
    protected void onInit(Application app) {
        super.onInit(app);
        CalligraphyConfig.initDefault(R.attr.fontPath);
    }

    public Context wrapContext(Context baseContext) {
        return new CalligraphyContextWrapper(baseContext);
    }

    public void applyFont(Context c, TextView textView, AttributeSet attrs, int defStyle) {
        applyFontWithStyle(c, textView, attrs, defStyle, 0);
    }

    public void applyFontWithStyle(Context c, TextView textView, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        // FONT_PATH_ATTRS holds one attribute, so index 0 is fontPath; recycle returns the
        // TypedArray to the system after the value is read.
        TypedArray ta = c.obtainStyledAttributes(attrs, FONT_PATH_ATTRS, defStyleAttr, defStyleRes);
        applyFontToView(textView, ta.getString(0));
        ta.recycle();
    }

    public void applyFontToView(TextView view, String fontPath) {
        // A missing fontPath leaves the view's font unchanged.
        if (fontPath != null) {
            CalligraphyUtils.applyFontToTextView(getApplication(), view, fontPath);
        }
    }
}
