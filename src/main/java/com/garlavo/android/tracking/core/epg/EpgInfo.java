/*
 * Serializable guide entry holding raw timestamp strings, a duration and titles; it supplies a
 * parsed time for the lookup in EpgHelper and a short-keyed map for tracking.
 */
package com.garlavo.android.tracking.core.epg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EpgInfo implements Serializable {

    private String startStamp;
    private String endStamp;
    private int duration;
    private String title;
    private String episode;
    private String episodeDetail;

    public long getStartTime() {
        // endStamp is preferred, with startStamp used only when endStamp is missing or
        // unparseable; if both fail the result is -1.
        long time = EpgHelper.parseTime(endStamp);
        return time == -1 ? EpgHelper.parseTime(startStamp) : time;
    }

    public Map<String, Object> toMap() {
        // Only non-empty strings and a positive duration are added, so an entry with nothing set
        // yields an empty map.
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(startStamp)) {
            map.put("epgSl", startStamp);
        }
        if (!TextUtils.isEmpty(endStamp)) {
            map.put("epgSu", endStamp);
        }
        if (duration > 0) {
            map.put("epgD", duration);
        }
        if (!TextUtils.isEmpty(title)) {
            map.put("epgT", title);
        }
        if (!TextUtils.isEmpty(episode)) {
            map.put("epgE", episode);
        }
        if (!TextUtils.isEmpty(episodeDetail)) {
            map.put("epgEd", episodeDetail);
        }
        return map;
    }

    @Override
    public String toString() {
        return "{sl:" + startStamp
            + ",su:" + endStamp
            + ",d:" + duration
            + ",t:" + title
            + ",e:" + episode
            + ",ed:" + episodeDetail + "}";
    }
}
