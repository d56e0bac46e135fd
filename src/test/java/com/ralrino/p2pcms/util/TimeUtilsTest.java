package com.ralrino.p2pcms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrino.p2pcms.model.EntityConversionTime;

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
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 7, 8, 9);
        long mills = c.getTimeInMillis();
        assertEquals("20240305 07:08:09", TimeUtils.formatP6SToString(mills));
        assertEquals(mills, TimeUtils.formatP6SToMills("20240305 07:08:09"));
        assertEquals("2024-03-05 07:08:09", TimeUtils.long2String(mills));
        assertEquals(mills, TimeUtils.string2long("2024-03-05 07:08:09"));
        long before = System.currentTimeMillis();
        long bad = TimeUtils.formatP6SToMills("not a time");
        assertTrue(bad >= before && bad <= System.currentTimeMillis());
    }

    @Test
    public void timeEntityCountsWeekFromMondayAndKnowsLeapFebruaries() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000, Calendar.FEBRUARY, 6, 23, 59, 58); // a Sunday
        EntityConversionTime e = TimeUtils.getCurrentTimeEntity(c.getTimeInMillis());
        assertEquals(2000, e.getYear());
        assertEquals(2, e.getMonth());
        assertEquals(6, e.getDayOfMonth());
        assertEquals(23, e.getHourOfDay());
        assertEquals(59, e.getMinute());
        assertEquals(58, e.getSecond());
        assertEquals(7, e.getWeek());
        assertEquals(29, e.getMonthAllDay());
        assertEquals(1, e.getFest());
        c.set(1900, Calendar.FEBRUARY, 5); // a Monday in a February of 28 days
        e = TimeUtils.getCurrentTimeEntity(c.getTimeInMillis());
        assertEquals(1, e.getWeek());
        assertEquals(28, e.getMonthAllDay());
    }
}
