/*
 * Plain unit tests of DateUtils: turning times to a 12-hour clock, comparing, normalizing and
 * displaying ISO dates, and parsing month names. Bad input gives "", false or 0 instead of
 * throwing.
 */
package com.mm.societyguard.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class DateUtilsTest {

    @BeforeClass
    public static void englishMonthNames() {
        // The US locale makes month abbreviations such as "Jan" English; it is set once, before
        // any test runs.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void timesTurnToTwelveHourClock() {
        assertEquals("02:05 PM", DateUtils.toTwelveHourTime("14:05:00"));
        assertEquals("12:30 AM", DateUtils.formatTimeOfDay("00:30:00"));
        assertEquals("", DateUtils.toTwelveHourTime(null));
        assertEquals("", DateUtils.formatTimeOfDay("late"));
    }

    @Test
    public void datesCompareNormalizeAndDisplay() {
        assertTrue(DateUtils.isDateOnOrBefore("2024-02-28", "2024-03-01"));
        assertTrue(DateUtils.isDateOnOrBefore("2024-03-01", "2024-03-01"));
        assertFalse(DateUtils.isDateOnOrBefore("2024-03-02", "2024-03-01"));
        assertFalse(DateUtils.isDateOnOrBefore("", "2024-03-01"));
        assertEquals("2020-01-05", DateUtils.normalizeDate("2020-1-5"));
        assertEquals("05-Jan-2020", DateUtils.convertDateToDisplay("2020-01-05"));
        // A date not in year-month-day form gives an empty string.
        assertEquals("", DateUtils.convertDateToDisplay("05/01/2020"));
        assertTrue(DateUtils.isToday(DateUtils.getCurrentDate()));
        assertFalse(DateUtils.isToday(DateUtils.normalizeDate("2020-1-5")));
    }

    @Test
    public void monthNamesAndShortFormsInAnyCase() {
        assertEquals(1, DateUtils.parseMonth("JANUARY"));
        assertEquals(2, DateUtils.parseMonth("February"));
        assertEquals(2, DateUtils.parseMonth("feb"));
        // The four-letter form "Sept" is accepted, as well as three-letter short forms.
        assertEquals(9, DateUtils.parseMonth("Sept"));
        assertEquals(12, DateUtils.parseMonth("dec"));
        assertEquals(0, DateUtils.parseMonth("Smarch"));
    }
}
