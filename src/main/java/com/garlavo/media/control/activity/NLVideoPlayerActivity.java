/*
 * Standalone player screen: onCreate inflates a video layout found by resource name, turns off its
 * fullscreen controls and top bar, shows it and starts playback. startPlayback makes the end of
 * playback close the activity and opens the request taken from the launching intent. controller is
 * set only when the layout exists, so each later step checks it for null, and onDestroy releases
 * the media and drops the reference.
 */
package com.garlavo.media.control.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.PlayerControl;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.impl.CommonVideoController;

public class NLVideoPlayerActivity extends Activity {

    /**
     * Intent extra key, prefixed with the class name; readMediaRequest reads a Serializable
     * MediaRequest from it for any action other than ACTION_VIEW.
     */
    private final static String EXTRA_REQUEST = NLVideoPlayerActivity.class.getName() + ".extra.VIDEO_REQUEST";

    private VideoController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String packageName = getPackageName();
        Resources resources = getResources();
        // getIdentifier returns 0 when no layout with this name exists in the app package; then
        // nothing is inflated, no content view is set and controller stays null.
        int layoutId = resources.getIdentifier("m_video", "layout", packageName);
        if (layoutId != 0) {
            VideoView videoView = (VideoView) LayoutInflater.from(this).inflate(layoutId, null);
            controller = videoView.getVideoController();
            // Only a CommonVideoController gets its fullscreen controls disabled and gesture 2
            // removed; other controllers are used as inflated.
            if (controller instanceof CommonVideoController) {
                CommonVideoController defaultController = (CommonVideoController) controller;
                defaultController.setSupportFullScreenControls(false);
                defaultController.removeSupportedGestures(2);
            }
            // The top bar is looked up by resource name and switched off only if a view with that
            // id is found.
            int topBarId = resources.getIdentifier("m_top_bar_panel", "id", packageName);
            VideoController.ToggleableVisibility topBar = (VideoController.ToggleableVisibility) videoView.findViewById(topBarId);
            if (topBar != null) {
                topBar.setSupported(false);
            }
            setContentView(videoView);
        }

        startPlayback();
    }

    private void startPlayback() {
        if (controller != null) {
            // The end of playback closes the activity.
            controller.setOnCompletionListener(new PlayerControl.CompletionListener() {
                @Override
                public void onCompletion() {
                    finish();
                }
            });
            MediaRequest request = readMediaRequest();
            if (request != null) {
                controller.openMedia(request);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.releaseMedia();
            controller = null;
        }
    }

    private MediaRequest readMediaRequest() {
        MediaRequest request = null;

        Intent intent = getIntent();
        // A VIEW intent counts only with a video/ MIME type and a data URI; a VIEW intent of any
        // other type yields null, so nothing is opened.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String mimeType = intent.getType();
            if (mimeType != null && mimeType.startsWith("video/")) {
                String url = intent.getDataString();
                if (url != null) {
                    request = new MediaRequest(url);
                }
            }
        } else {
            request = (MediaRequest) intent.getSerializableExtra(EXTRA_REQUEST);
        }

        return request;
    }

}
