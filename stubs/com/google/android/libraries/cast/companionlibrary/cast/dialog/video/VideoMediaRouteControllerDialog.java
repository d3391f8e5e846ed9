/*
 * Stand-in for the Cast Companion Library (not served): VideoMediaRouteControllerDialog, the route
 * controller dialog of a video session; shows what plays on the receiver, and opens the controller
 * activity (the configuration's target activity) on request.
 */
package com.google.android.libraries.cast.companionlibrary.cast.dialog.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

public class VideoMediaRouteControllerDialog extends MediaRouteControllerDialog {
    private TextView title;
    private ImageView icon;
    private View controls;

    public VideoMediaRouteControllerDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState, LinearLayout content) {
        controls = content;
        // as the library does, the app may give its own controls layout under the library's layout name
        int layout = getContext().getResources().getIdentifier("custom_media_route_controller_controls_dialog",
                "layout", getContext().getPackageName());
        // When that layout is missing, this stub adds only a bare title and icon, whereas the
        // library's dialog always inflates its own controls layout, which also holds the
        // play/pause and loading views.
        if (layout != 0) {
            View view = LayoutInflater.from(getContext()).inflate(layout, content, false);
            content.addView(view, 0);
            title = (TextView) view.findViewById(id("titleView"));
            icon = (ImageView) view.findViewById(id("iconView"));
        } else {
            title = new TextView(getContext());
            icon = new ImageView(getContext());
            content.addView(title, 0);
            content.addView(icon, 0);
        }
        loadViews(content);
        updateMetadata();
        return content;
    }

    private int id(String name) {
        return getContext().getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    protected void loadViews(View controls) {
        this.controls = controls;
    }

    /**
     * This stub ignores resId and only hides or shows the whole controls view, whereas the
     * library's dialog shows the message string with that id in place of the controls.
     */
    protected void hideControls(boolean hide, int resId) {
        if (controls != null) {
            controls.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    protected void updateMetadata() {
        MediaInfo info;
        try {
            info = VideoCastManager.getInstance().getRemoteMediaInformation();
        } catch (TransientNetworkDisconnectionException e) {
            hideControls(true, 0);
            return;
        } catch (NoConnectionException e) {
            hideControls(true, 0);
            return;
        }
        if (info == null) {
            hideControls(true, 0);
            return;
        }
        hideControls(false, 0);
        MediaMetadata metadata = info.getMetadata();
        if (title != null && metadata != null) {
            title.setText(metadata.getString(MediaMetadata.KEY_TITLE));
        }
        setIcon(metadata != null && metadata.hasImages() ? metadata.getImages().get(0).getUrl() : null);
    }

    public void setIcon(Uri uri) {
        if (icon != null) {
            // ImageView.setImageURI does not download http or https addresses, so artwork given by
            // a network URL shows nothing here, whereas the library's dialog fetches it in the
            // background with FetchBitmapTask.
            icon.setImageURI(uri);
        }
    }

    protected void showTargetActivity() {
        Class<?> target = VideoCastManager.getInstance().getCastConfiguration().getTargetActivity();
        if (target != null) {
            Intent intent = new Intent(getContext(), target);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
        cancel();
    }
}
