/*
 * Declares a playlist of MediaRequest items with insertion, navigation, playback control, index
 * and position queries, and a listener, set through setPlaylistListener, that is told when the
 * list ends, changes or resets.
 */
package com.garlavo.media.control;

public interface Playlist {

    void add(MediaRequest request);

    void addAt(MediaRequest request, long position);

    void next();

    void previous();

    void play();

    void stop();

    int getCount();

    int getCurrentIndex();

    long getCurrentPosition();

    long getItemPosition(int index);

    void setPlaylistListener(PlaylistListener listener);

    interface PlaylistListener {
        void onPlaylistEnded(Playlist playlist);

        void onPlaylistChanged(Playlist playlist);

        void onPlaylistReset(Playlist playlist);
    }
}
