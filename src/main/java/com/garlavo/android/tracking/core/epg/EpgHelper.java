/*
 * Finds the program guide entry for the current playback position. The constructor reads the
 * epgList value from the tracking params stored on the player's media request, via
 * TrackingManager.extractParams, and getCurrentEpg scans that list against its base time plus
 * offset. Static helpers parse and format timestamps in GMT using the yyyy-MM-dd'T'HH:mm:ss.SSS
 * pattern.
 */
package com.garlavo.android.tracking.core.epg;

import android.text.TextUtils;

import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.PlayerControl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EpgHelper {
    /**
     * Shared by parseTime; the static block sets it to GMT, so stamps carrying no zone are read as
     * GMT.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    private static TimeZone timeZone = TimeZone.getTimeZone("GMT");

    static {
        dateFormat.setTimeZone(timeZone);
    }

    private EpgList epgList;

    public EpgHelper(PlayerControl playerControl) {
        final MediaRequest mediaRequest = playerControl.getMediaRequest();

        if (mediaRequest != null) {
            final TrackingParams trackingParams = TrackingManager.getInstance().extractParams(mediaRequest);
            if (trackingParams != null) {
                final Object epg = trackingParams.get("epgList");
                // epgList stays null when any link in this chain is missing, and getCurrentEpg
                // then returns null.
                if (epg != null && epg instanceof EpgList) {
                    this.epgList = (EpgList) epg;
                }
            }

        }

    }

    // Returns the last entry that has started at the current position, or the first entry if none has started yet.
    public EpgInfo getCurrentEpg() {
        if (epgList != null) {
            final List<EpgInfo> epgInfos = epgList.getEpgs();
            // Epoch milliseconds, the same scale as EpgInfo.getStartTime.
            final long baseTime = epgList.getBaseTime() + epgList.getOffset();
            if (epgInfos != null) {
                EpgInfo previousItem = null;
                EpgInfo item = null;
                // Expects entries sorted by time; the update clause stores the item as
                // previousItem after each continue. With starts 100, 200, 300: base 250 skips 100
                // and 200, breaks on 300 and returns 200; base 50 returns the first item; base 400
                // ends the loop and returns 300; an empty list returns null.
                for (Iterator<EpgInfo> iterator = epgInfos.iterator(); iterator.hasNext(); previousItem = item) {
                    item = iterator.next();
                    if (baseTime >= item.getStartTime()) {
                        continue;
                    }
                    if (previousItem == null) {
                        return item;
                    }
                    break;
                }
                return previousItem;
            }
        }
        return null;
    }

    public static TimeZone getTimeZone() {
        return timeZone;
    }

    public static long parseTime(String date) {
        if (!TextUtils.isEmpty(date)) {
            try {
                Date date1 = dateFormat.parse(date);
                return date1.getTime();
            } catch (ParseException e) {
                // Unparseable text falls through to -1, the same result as null or empty input.
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static String formatTime(long time) {
        Calendar calendar = Calendar.getInstance(getTimeZone(), Locale.US);
        // Reads fields in GMT with Locale.US, matching the zone used by parseTime.
        calendar.setTimeInMillis(time);
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR)).append("-")
            .append(calendar.get(Calendar.MONTH) + 1).append("-")
            .append(calendar.get(Calendar.DATE))
            .append("'T'").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
            .append(calendar.get(Calendar.MINUTE)).append(":")
            .append(calendar.get(Calendar.SECOND))
            .append(".000");
        return builder.toString();
    }
}
