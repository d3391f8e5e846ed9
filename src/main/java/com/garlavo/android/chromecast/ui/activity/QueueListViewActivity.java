/*
 * Lists the receiver's queue in a ListView and keeps a local copy of the items in the same order
 * as the adapter rows, so a clicked position maps to an item. refresh rebuilds both lists from the
 * cast manager's queue. It runs on resume and on each queue or status update from a consumer that
 * is registered only between onResume and onPause. A click turns the position into an item id and
 * asks the receiver to jump to it.
 */
package com.garlavo.android.chromecast.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.garlavo.android.chromecast.NLCastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the receiver's queue (titles of its items, the playing one marked) and keeps the list up
 * to date; picking an item plays it. Subclasses say which {@link NLCastManager} they belong to.
 */
public abstract class QueueListViewActivity extends FragmentActivity {
    /** The action the app's queue list answers (the controller screen opens it). */
    public static final String ACTION_SHOW_QUEUE = "com.garlavo.android.chromecast.action.SHOW_QUEUE";

    private ArrayAdapter<String> adapter;
    /**
     * Kept in row order with the adapter; play relies on the index of a row matching the index
     * here.
     */
    private final List<MediaQueueItem> items = new ArrayList<MediaQueueItem>();

    /**
     * onDisconnected closes the list, since no queue remains to show.
     */
    private final VideoCastConsumerImpl consumer = new VideoCastConsumerImpl() {
        @Override
        public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
            refresh();
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            refresh();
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
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NLCastManager castManager = getCastManager();
        if (castManager == null || !castManager.isConnected()) {
            finish();
            return;
        }
        VideoCastManager.getInstance().addVideoCastConsumer(consumer);
        refresh();
    }

    @Override
    protected void onPause() {
        NLCastManager castManager = getCastManager();
        if (castManager != null) {
            VideoCastManager.getInstance().removeVideoCastConsumer(consumer);
        }
        super.onPause();
    }

    /** Plays the item at the given position of the list. */
    protected void play(int position) {
        NLCastManager castManager = getCastManager();
        // Positions outside the current items are ignored.
        if (position >= 0 && position < items.size() && castManager.isConnected()) {
            // The receiver is addressed by item id, not by list index. The null argument sends no
            // custom data.
            castManager.getRemoteMediaPlayer().queueJumpToItem(castManager.getApiClient(),
                    items.get(position).getItemId(), null);
        }
    }

    protected void refresh() {
        NLCastManager castManager = getCastManager();
        items.clear();
        items.addAll(castManager.getQueueItems());
        MediaQueueItem current = null;
        // Without a connection or a media status, no row is marked as playing.
        if (castManager.isConnected() && castManager.getRemoteMediaPlayer().getMediaStatus() != null) {
            int currentId = castManager.getRemoteMediaPlayer().getMediaStatus().getCurrentItemId();
            // The loop does not break, so if two items share an id, the last one is marked.
            for (MediaQueueItem item : items) {
                if (item.getItemId() == currentId) {
                    current = item;
                }
            }
        }
        adapter.clear();
        for (MediaQueueItem item : items) {
            // Only the playing row gets the marker prefix in front of its title.
            adapter.add((item == current ? "\u25B6 " : "") + titleOf(item));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the row texts as shown, the playing row's marker included.
     */
    public List<String> getListedTitles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i));
        }
        return titles;
    }

    private static String titleOf(MediaQueueItem item) {
        MediaInfo info = item.getMedia();
        MediaMetadata metadata = info == null ? null : info.getMetadata();
        String title = metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE);
        // The title falls back to the content id, then to "" when the item has no media. For
        // example, an item with media but no title metadata shows its content id.
        return title != null ? title : (info == null ? "" : info.getContentId());
    }
}
