/*
 * Checks two JSON look-ups under Robolectric: getValueByKey picks the array entry whose type
 * matches and returns one of its fields, and getField reads a field from a push's JSON object or
 * returns a fallback.
 */
package com.branoro.ai.b2b.utilitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The look-ups the card store and the push parsing rest on (org.json needs the Android classes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JSONHelperTest {

    private static final String CARDS = "[{\"appType\":\"0xAC\",\"versionCode\":\"3\"},{\"type\":\"0xFC\",\"name\":\"净化器\"}]";

    @Test
    public void valueByTypeComesFromTheMatchingEntryElseIsEmpty() {
        // The first entry keeps its type under "appType" and the second under "type", and "0xac"
        // must match "0xAC", so the test expects either key to be searched and letter case to be
        // ignored.
        assertEquals("3", JSONHelper.getValueByKey("0xac", "versionCode", CARDS));
        assertEquals("净化器", JSONHelper.getValueByKey("0xFC", "name", CARDS));
        // callers compare the answer with equals: never null
        assertEquals("", JSONHelper.getValueByKey("0xB0", "versionCode", CARDS));
        // Empty array text gives the empty string as well, not an exception.
        assertEquals("", JSONHelper.getValueByKey("0xAC", "versionCode", ""));
    }

    @Test
    public void fieldOfAPushFallsBackWhenTheTextIsNoObject() {
        // The value comes back whole, with its semicolons and braces, and is not split further.
        assertEquals("a;1;{};2", JSONHelper.getField("{\"message\":\"a;1;{};2\"}", "message", 0));
        // Text that is not JSON and an object without the key both give back the third argument,
        // here 0.
        assertEquals(0, JSONHelper.getField("not json", "message", 0));
        assertEquals(0, JSONHelper.getField("{}", "message", 0));
    }
}
