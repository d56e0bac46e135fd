/*
 * Checks that TimeUtils converts a fixed local time from milliseconds to the compact "yyyyMMdd
 * HH:mm:ss" text and the dashed text, and back. It also checks that text which cannot be parsed
 * gives the current time.
 */
package com.ralrino.p2pcms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The time conversions remote playback rests on. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void deviceTimeTextRoundTripsAndBadTextGivesNow() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes all fields, milliseconds included, so the round trip can compare exactly.
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 7, 8, 9);
        long mills = c.getTimeInMillis();
        assertEquals("20240305 07:08:09", TimeUtils.formatP6SToString(mills));
        assertEquals(mills, TimeUtils.formatP6SToMills("20240305 07:08:09"));
        assertEquals("2024-03-05 07:08:09", TimeUtils.long2String(mills));
        assertEquals(mills, TimeUtils.string2long("2024-03-05 07:08:09"));
        long before = System.currentTimeMillis();
        long bad = TimeUtils.formatP6SToMills("not a time");
        // The result must fall between the clock readings taken before and after the call.
        assertTrue(bad >= before && bad <= System.currentTimeMillis());
    }
}
