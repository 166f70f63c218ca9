package net.renvonia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtilTest {
    private static final Date DATE = new GregorianCalendar(2024, Calendar.MARCH, 5, 9, 7, 3).getTime();

    @Test
    public void formatsDates() {
        assertEquals("2024-03-05 09:07:03", DateUtil.dateSwitchString(DATE));
        assertEquals("2024-03-05", DateUtil.dateSwitchDateString(DATE));
        assertEquals("09:07:03", DateUtil.dateSwitchTimeString(DATE));
        assertEquals("20240305090703", DateUtil.dateSwitchStringEx(DATE));
    }

    @Test
    public void parsesLongTimeAndAddsSeconds() {
        assertEquals(DATE, DateUtil.StrLongTime2Date("2024-03-05 09:07:03"));
        assertEquals("2024-03-05 09:08:13", DateUtil.dateSwitchString(DateUtil.AddSecond(DATE, 70)));
    }

    @Test
    public void formatsSecondCountsAsHours() {
        assertEquals("01:02:05", DateUtil.secondSwitchHourString(3725));
    }

    @Test
    public void comparesLongTimes() {
        assertTrue(DateUtil.compareStrLongTime("2024-03-05 10:00:00", "2024-03-05 09:59:59") > 0);
    }

    @Test
    public void isDateOneBiggerIsStrictlyLater() {
        assertTrue(DateUtil.isDateOneBigger("2024-03-06", "2024-03-05"));
        assertFalse(DateUtil.isDateOneBigger("2024-03-05", "2024-03-05"));
    }

    @Test
    public void isDateOneBiggerExComparesByDay() {
        assertTrue(DateUtil.isDateOneBiggerEx("2024-03-05 08:00:00", "2024-03-05 23:00:00"));
        assertFalse(DateUtil.isDateOneBiggerEx("2024-03-04 23:59:59", "2024-03-05 00:00:00"));
    }

    @Test
    public void cutsDayAndHourMinuteFromLongTime() {
        assertEquals("2024-03-05", DateUtil.getFormatYearDate("2024-03-05 09:07:03"));
        assertEquals("09:07", DateUtil.getFormatHourMin("2024-03-05 09:07:03"));
    }

    @Test
    public void convertsEpochSeconds() {
        long seconds = new GregorianCalendar(2024, Calendar.MARCH, 5, 12, 0, 0).getTimeInMillis() / 1000;
        assertEquals("2024-03-05", DateUtil.getDateFromSeconds(String.valueOf(seconds)));
    }
}
