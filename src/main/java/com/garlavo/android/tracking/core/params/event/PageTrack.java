/*
 * Event params for page views: the constructors default the type to PAGE and setPageName stores
 * the page under pageName. The TrackEvent setters are overridden to go through PageTrack's own
 * setters, which call the super versions, so the same keys are written while the chained calls
 * return PageTrack.
 */
package com.garlavo.android.tracking.core.params.event;

public class PageTrack extends TrackEvent {

    public static PageTrack create(String category, String action, String pageName) {
        PageTrack result = new PageTrack("PAGE", category, action);
        result.setPageName(pageName);
        return result;
    }

    @Override
    public TrackEvent setTrackType(String value) {
        return setPageTrackType(value);
    }

    @Override
    public TrackEvent setTrackCategory(String value) {
        return setPageTrackCategory(value);
    }

    @Override
    public TrackEvent setTrackAction(String value) {
        return setPageTrackAction(value);
    }

    public PageTrack() {
        // Still writes type PAGE, with null category and action entries.
        this(null, null);
    }

    public PageTrack(String category, String action) {
        this("PAGE", category, action);
    }

    public PageTrack(String type, String category, String action) {
        // The implicit TrackEvent constructor has already written EVENT and nulls through the
        // overridden setters; these calls overwrite those values.
        setPageTrackType(type);
        setPageTrackCategory(category);
        setPageTrackAction(action);
    }

    public PageTrack setPageTrackType(String value) {
        // Calls super explicitly; calling setTrackType here would re-enter the override and
        // recurse without end.
        super.setTrackType(value);
        return this;
    }

    public PageTrack setPageTrackCategory(String value) {
        super.setTrackCategory(value);
        return this;
    }

    public PageTrack setPageTrackAction(String value) {
        super.setTrackAction(value);
        return this;
    }

    public PageTrack setPageName(String value) {
        put("pageName", value);
        return this;
    }
}
