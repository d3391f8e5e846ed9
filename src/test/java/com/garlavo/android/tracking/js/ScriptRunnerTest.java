/*
 * Loads the bundled ga.js and qos.js through ScriptRunner under Robolectric and checks the map
 * each script returns for a given input map, plus the failure raised for an absent script. Every
 * test builds its own runner from the application context, so no script state carries over between
 * tests. Inputs use the underscore-prefixed keys the scripts read, and the assertions pin the
 * exact output keys and string values a tracker would then send.
 */
package com.garlavo.android.tracking.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The JS trackers in assets/js, loaded through ScriptRunner's require and run by Rhino as the
 * GA and QoS trackers call them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptRunnerTest {

    @Test
    public void gaScriptTurnsEventsIntoHits() {
        ScriptTracker ga = ScriptRunner.create(RuntimeEnvironment.getApplication()).loadScript("js/ga.js");

        assertEquals("25,50,75", ga.getSetting("VOD_MILESTONES"));
        assertEquals("0+, 60", ga.getSetting("VOD_DURATION"));
        // A key the script does not define comes back as null, not as an empty string or an error.
        assertNull(ga.getSetting("NO_SUCH_SETTING"));

        Map<String, Object> page = new HashMap<>();
        page.put("_trackType", "PAGE");
        page.put("_trackAction", "START");
        page.put("pageName", "HOME");
        // A page start becomes a hit whose screenName is taken from pageName.
        assertEquals("HOME", ga.track(page).get("screenName"));

        Map<String, Object> event = new HashMap<>();
        event.put("_trackType", "EVENT");
        event.put("_trackCategory", "AD");
        event.put("_trackAction", "START");
        event.put("id", "g-17");
        Map<String, String> hit = ga.track(event);
        assertEquals("AD", hit.get("category"));
        assertEquals("START", hit.get("action"));
        assertEquals("g-17", hit.get("label"));
        // With no value in the input the hit still carries one, the string "0"; the label is taken
        // from the id field.
        assertEquals("0", hit.get("value"));

        // A milestone: the percent becomes the value, a whole number as GaMediaTracker parses it.
        Map<String, Object> media = new HashMap<>();
        media.put("_mediaType", "PROGRAM");
        media.put("_mediaAction", "PCT");
        media.put("_pctValue", 50);
        media.put("name", "Final");
        Map<String, String> mediaHit = ga.trackMedia(media);
        assertEquals("PROGRAM", mediaHit.get("category"));
        assertEquals("PCT_50", mediaHit.get("action"));
        assertEquals("Final", mediaHit.get("label"));
        // Long.parseLong would throw on a form such as "50.0", so this also checks that the
        // Integer 50 is not turned into a fractional number; the action joins the media action and
        // percent as PCT_50.
        assertEquals(50L, Long.parseLong(mediaHit.get("value")));
    }

    @Test
    public void qosScriptPassesPlainFieldsAndFlagsUndefinedEvents() {
        ScriptTracker qos = ScriptRunner.create(RuntimeEnvironment.getApplication()).loadScript("js/qos.js");

        Map<String, Object> event = new HashMap<>();
        event.put("_trackType", "APP");
        event.put("_trackAction", "START");
        event.put("_trackCategory", null);
        event.put("updateInterval", 60L);
        event.put("ignorePage", true);
        event.put("epgList", new Object());
        Map<String, String> fields = qos.track(event);
        assertEquals("APP", fields.get("_trackType"));
        assertEquals("60", fields.get("updateInterval"));
        assertEquals("true", fields.get("ignorePage"));
        // Four fields remain: the null _trackCategory and the plain Object under epgList are both
        // left out, while the Long and Boolean come back in their string forms.
        assertEquals(4, fields.size());

        // A media event without its action (MediaCollector's undefined status) is flagged.
        Map<String, Object> media = new HashMap<>();
        media.put("errorCode", "EVENTUNDEFINED");
        media.put("errorMsg", "playerStatus:0");
        Map<String, String> flagged = qos.trackMedia(media);
        assertEquals(2, flagged.size());
        assertEquals("EVENTUNDEFINED", flagged.get("errorCode"));
        assertEquals("playerStatus:0", flagged.get("errorMsg"));
    }

    @Test
    public void missingScriptFailsToLoad() {
        try {
            ScriptRunner.create(RuntimeEnvironment.getApplication()).loadScript("js/missing.js");
            // Reached only if loadScript returns normally; the expected path is the
            // ScriptException caught below.
            fail("a missing script must not load");
        } catch (ScriptException expected) {
        }
    }
}
