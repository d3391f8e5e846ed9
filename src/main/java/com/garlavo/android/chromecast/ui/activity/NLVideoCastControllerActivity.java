/*
 * Controls the media on the cast receiver from a screen whose views are built in code; its buttons
 * and seek bar send commands through the remote player. Between onResume and onPause, a consumer
 * registered with the VideoCastManager singleton refreshes the views on each status or metadata
 * update. The remote player is fetched through getCastManager() on every use. It counts as absent
 * when the manager is null or not connected, and each command then does nothing.
 */
package com.garlavo.android.chromecast.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.R;

/**
 * The screen that controls what plays on the cast device: title, play/pause, position and a
 * disconnect button. It follows the receiver's status and closes when the session ends or the
 * receiver has nothing loaded. Subclasses say which {@link NLCastManager} they belong to.
 */
public abstract class NLVideoCastControllerActivity extends AppCompatActivity {
    private TextView titleView;
    private TextView subTitleView;
    private Button playPauseButton;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar. updateControls then leaves the bar untouched, so
     * status updates do not pull the thumb from under the finger.
     */
    private boolean tracking;

    /**
     * Registered only while the screen is resumed, so updates never touch the views of a paused
     * screen.
     */
    private final VideoCastConsumerImpl consumer = new VideoCastConsumerImpl() {
        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            updateControls();
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            updateMetadata();
        }

        @Override
        public void onDisconnected() {
            finish();
        }
    };

    protected abstract NLCastManager getCastManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        subTitleView = new TextView(this);
        playPauseButton = new Button(this);
        seekBar = new SeekBar(this);
        Button disconnectButton = new Button(this);
        disconnectButton.setText("Disconnect");
        root.addView(titleView);
        root.addView(subTitleView);
        root.addView(seekBar);
        root.addView(playPauseButton);
        root.addView(disconnectButton);
        setContentView(root);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnect();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                // Progress is in milliseconds, because updateControls sets the max from the stream
                // duration and the progress from the stream position.
                seek(bar.getProgress());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        NLCastManager castManager = getCastManager();
        // Without a connected manager there is nothing to control. The return skips the consumer
        // registration, and onPause then removes a consumer that was never added.
        if (castManager == null || !castManager.isConnected()) {
            finish();
            return;
        }
        castManager.onResume(this);
        VideoCastManager.getInstance().addVideoCastConsumer(consumer);
        updateMetadata();
        updateControls();
    }

    @Override
    protected void onPause() {
        NLCastManager castManager = getCastManager();
        if (castManager != null) {
            // Removal depends on a non-null manager, just as the registration in onResume does.
            VideoCastManager.getInstance().removeVideoCastConsumer(consumer);
            castManager.onPause();
        }
        super.onPause();
    }

    /** The cast button and, where the configuration supports a queue, the receiver's queue. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.media_route_menu_item, Menu.NONE, "Cast");
        menu.add(Menu.NONE, R.id.action_show_queue, Menu.NONE, "Queue");
        getCastManager().updateMenu(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_show_queue) {
            // setPackage keeps the intent inside this app, so only its own activity that answers
            // ACTION_SHOW_QUEUE is started.
            startActivity(new Intent(QueueListViewActivity.ACTION_SHOW_QUEUE).setPackage(getPackageName()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Pauses what plays on the receiver, or plays what is paused there. */
    public void togglePlayback() {
        RemoteMediaPlayer player = getRemotePlayer();
        if (player != null) {
            GoogleApiClient client = getCastManager().getApiClient();
            // Every state other than playing sends play: paused, buffering, idle and unknown.
            if (getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                player.pause(client);
            } else {
                player.play(client);
            }
        }
    }

    /** Moves the receiver's playback to the given position (milliseconds). */
    public void seek(long position) {
        RemoteMediaPlayer player = getRemotePlayer();
        if (player != null) {
            player.seek(getCastManager().getApiClient(), position);
        }
    }

    /** Ends the cast session; playback goes back to the phone. */
    public void disconnect() {
        VideoCastManager.getInstance().disconnect();
        finish();
    }

    protected RemoteMediaPlayer getRemotePlayer() {
        NLCastManager castManager = getCastManager();
        return castManager == null || !castManager.isConnected() ? null : castManager.getRemoteMediaPlayer();
    }

    protected int getPlayerState() {
        RemoteMediaPlayer player = getRemotePlayer();
        MediaStatus status = player == null ? null : player.getMediaStatus();
        // PLAYER_STATE_UNKNOWN stands for "no player or no status yet". togglePlayback then sends
        // play, and updateControls labels the button "Play".
        return status == null ? MediaStatus.PLAYER_STATE_UNKNOWN : status.getPlayerState();
    }

    protected void updateMetadata() {
        RemoteMediaPlayer player = getRemotePlayer();
        MediaInfo info = player == null ? null : player.getMediaInfo();
        MediaMetadata metadata = info == null ? null : info.getMetadata();
        // With no loaded media the views are cleared rather than left showing a previous title.
        titleView.setText(metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE));
        subTitleView.setText(metadata == null ? null : metadata.getString(MediaMetadata.KEY_SUBTITLE));
    }

    protected void updateControls() {
        RemoteMediaPlayer player = getRemotePlayer();
        int state = getPlayerState();
        // An idle receiver that still has media info loaded keeps the screen open. Only idle with
        // no media, or no player at all, closes it.
        if (player == null || (state == MediaStatus.PLAYER_STATE_IDLE && player.getMediaInfo() == null)) {
            // Nothing left to control on the receiver.
            finish();
            return;
        }
        playPauseButton.setText(state == MediaStatus.PLAYER_STATE_PLAYING ? "Pause" : "Play");
        if (!tracking) {
            // Negative durations are clamped to 0. Durations are cast to int, which holds up to
            // about 24.8 days in milliseconds.
            seekBar.setMax((int) Math.max(0, player.getStreamDuration()));
            // ProgressBar clamps progress to its max, so with a max of 0 the thumb stays at 0.
            seekBar.setProgress((int) player.getApproximateStreamPosition());
        }
    }

    /**
     * Reads the views' current text, which reflects the last updateMetadata or updateControls run.
     */
    public CharSequence getTitleText() {
        return titleView.getText();
    }

    public CharSequence getPlayPauseText() {
        return playPauseButton.getText();
    }
}
