package com.garlavo.android.chromecast.checks;

import com.google.android.gms.cast.MediaInfo;

/**
 * Determines if a media info matches to this instance.
 */
public interface MediaInfoMatcher
{
    /**
     * Returns true when the given media info describes this instance's content.
     */
    public boolean matches(MediaInfo mediaInfo);
}
