/*
 * Checks that JSON parses into a value tree read by chained get() calls. Numbers read back as
 * their text, and missing keys and blank input give an undefined value. An unterminated array
 * throws JsonParseException.
 */
package com.garlavo.engine.application.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote configuration's JSON, read into the engine's value tree. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void parsesConfigurationTreeAndAnswersUndefinedForMissing() throws Exception {
        JsonValue root = JsonParser.create(null).parse(
                "{\"settings\":{\"name\":\"nl.app.settings\",\"url\":\"http://127.0.0.1/app\"},\"version\":3}");
        assertEquals("http://127.0.0.1/app", root.get("settings").get("url").asString());
        assertEquals("3", root.get("version").asString());
        // get() on an undefined value is itself undefined, so a missing parent ends the chain
        // without throwing.
        assertTrue(root.get("missing").get("deeper").isUndefined());
        assertTrue(JsonParser.create(null).parse("   ").isUndefined());
    }

    @Test(expected = JsonParser.JsonParseException.class)
    public void rejectsMalformedJson() throws Exception {
        JsonParser.create(null).parse("{\"settings\": [1, 2");
    }
}
