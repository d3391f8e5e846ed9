/*
 * Video controller that, each time a video view is bound, replaces its error and loading texts
 * with localized strings looked up by key through ConfigManager.
 */
package com.garlavo.app.core.ui.widget.media;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.impl.CommonVideoController;

public class NMTVideoController extends CommonVideoController {

    public NMTVideoController(Context context) {
        super(context);
    }

    public NMTVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NMTVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindVideoView(VideoView videoView) {
        super.onBindVideoView(videoView);
        // Runs after the base binding, and the edit is cleared before the two texts are set and
        // committed.
        editTexts()
                .clear()
                .setErrorText((CharSequence) ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.player.error"))
                .setLoadingText(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.player.loading"))
                .commit();
    }

}
