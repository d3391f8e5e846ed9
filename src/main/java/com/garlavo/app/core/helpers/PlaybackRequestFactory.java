/*
 * Turns a UI entry into a PublishPointRequest for playback. Games become GAME requests whose
 * stream mode follows the game state, programs become VIDEO requests, and any other entry,
 * including null, yields null. A numeric quality string, when given, is applied to either kind as
 * the camera id. Requests are built with the application context, so an Activity passed in is not
 * handed to the request.
 */
package com.garlavo.app.core.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.services.request.PublishPointRequest;

import java.util.Date;

/**
 * util method to create playback request
 */

public class PlaybackRequestFactory {

    public static PublishPointRequest createRequest(Context context, UIEntry entry, String quality) {
        PublishPointRequest request = null;
        if (entry != null) {
            if (entry instanceof UIGame) {
                UIGame game = (UIGame) entry;
                request = new PublishPointRequest(context.getApplicationContext(),
                        PublishPointRequest.PublishPointType.GAME,
                        game.getId());

                switch (game.getGameState()) {
                    case LIVE_DVR: {
                        Date dtGmt = game.getDateTimeGMT();
                        Date endTimeGmt = game.getEndDateTimeGMT();
                        request.setGameType(PublishPointRequest.GameStreamType.BROADCAST);
                        request.setStreamMode(PublishPointRequest.StreamMode.DVR_LIVE);
                        if (dtGmt != null) {
                            // Start time is epoch milliseconds as a decimal string; without a
                            // start time, neither start nor duration is set.
                            request.setStartTime(String.valueOf(dtGmt.getTime()));
                        }
                        if (endTimeGmt != null && dtGmt != null) {
                            // Duration is end minus start in milliseconds: a start of 1,000,000
                            // and an end of 4,600,000 gives "3600000". It is omitted when either
                            // bound is null.
                            request.setDuration(String.valueOf(endTimeGmt.getTime() - dtGmt.getTime()));
                        }

                        break;
                    }
                    case ARCHIVE: {
                        request.setGameType(PublishPointRequest.GameStreamType.BROADCAST);
                        request.setStreamMode(PublishPointRequest.StreamMode.ARCHIVE);
                        break;
                    }
                    case LIVE: {
                        request.setGameType(PublishPointRequest.GameStreamType.BROADCAST);
                        request.setStreamMode(PublishPointRequest.StreamMode.LIVE);
                        break;
                    }
                    // Upcoming, pending and unavailable games produce no request, and applyQuality
                    // below accepts the null.
                    case UPCOMING:
                    case PENDING:
                    case UNAVAILABLE: {
                        request = null;
                        break;
                    }

                }

                applyQuality(request, quality);
            } else if (entry instanceof UIProgram) {
                UIProgram program = (UIProgram) entry;
                request = new PublishPointRequest(context.getApplicationContext(),
                        PublishPointRequest.PublishPointType.VIDEO,
                        program.getId());
                applyQuality(request, quality);
            }

        }

        return request;
    }

    /**
     * Does nothing for a null request or a null or empty preference; a non-numeric preference
     * makes Integer.parseInt throw a NumberFormatException out of createRequest.
     */
    private static void applyQuality(PublishPointRequest request, String preference) {
        if (request != null && !TextUtils.isEmpty(preference)) {
            request.setCameraId(Integer.parseInt(preference));
        }
    }
}
