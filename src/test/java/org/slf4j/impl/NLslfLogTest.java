/*
 * Checks that slf4j's LoggerFactory hands out NLslfLog and that a static NLslfLogControl filters
 * levels before messages reach android.util.Log, which ShadowLog records.
 */
package org.slf4j.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * slf4j-api finds the app's binding, and messages reach android.util.Log as the log control
 * allows.
 */
@RunWith(RobolectricTestRunner.class)
public class NLslfLogTest {

    @Test
    public void logsThroughAndroidLogAsTheControlAllows() {
        // The tag keeps only the simple class name cut to 23 characters:
        // SomeVeryLongPlayerClassName (27) becomes SomeVeryLongPlayerClass.
        Logger logger = LoggerFactory.getLogger("com.garlavo.media.control.SomeVeryLongPlayerClassName");
        assertTrue(logger instanceof NLslfLog);

        // Admits INFO and above, so the debug call is dropped and isDebugEnabled is false.
        NLslfLog.setLogControl(new NLslfLogControl() {
            @Override
            public boolean isLoggable(String tag, int level) {
                return level >= Log.INFO;
            }
        });
        ShadowLog.clear();
        logger.debug("hidden {}", 1);
        logger.info("shown {} of {}", 1, 2);
        logger.error("failed", new IllegalStateException("boom"));
        assertFalse(logger.isDebugEnabled());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals(2, logs.size());
        assertEquals("SomeVeryLongPlayerClass", logs.get(0).tag);
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("shown 1 of 2", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertTrue(logs.get(1).msg.startsWith("failed\n"));
        assertTrue(logs.get(1).msg.contains("boom"));

        // The control is static, so it is cleared here to keep it from reaching later tests.
        NLslfLog.setLogControl(null);
    }
}
