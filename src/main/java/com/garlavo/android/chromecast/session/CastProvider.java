/*
 * Contract for a serializable source that builds the MediaInfo to cast and recognises that media
 * on the receiver.
 */
package com.garlavo.android.chromecast.session;

import com.google.android.gms.cast.MediaInfo;
import com.garlavo.android.chromecast.checks.MediaInfoMatcher;

import java.io.Serializable;

public interface CastProvider extends MediaInfoMatcher, Serializable
{
    public static final String CLASS_NAME = CastProvider.class.getName();

    public MediaInfo buildMediaInfo();
}
