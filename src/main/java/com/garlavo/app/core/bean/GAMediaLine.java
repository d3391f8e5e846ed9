/*
 * Describes a serializable media item that reports a description and a video state label, with
 * VideoState mapping live and on-demand to display strings.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;

public interface GAMediaLine extends Serializable {
    String getDescription();

    String KEY = "com.garlavo.app.template.tracker.GAMediaLine";

    String getVideoState();

    enum VideoState {
        VIDEO_LIVE("Video Live"), VIDEO_ON_DEMAND("Video On Demand");

        private String value;

        VideoState(String value) {
            this.value = value;

        }

        public String getValue() {
            return value;
        }
    }
}
