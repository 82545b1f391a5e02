/*
 * Checks LunarCalendar: conversion both ways between solar and lunar CalendarDates, the Chinese
 * names of year, month and day, month lists with a leap month, days per month, and the text chosen
 * for a calendar cell. assertRoundTrip converts a solar date to lunar, compares it with the
 * expected year, month, day and leap flag, then converts it back and expects the same solar date.
 * Every case therefore checks both directions.
 */
package com.ixrilia.mycalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.model.NoteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    private static void assertRoundTrip(String solar, int y, int m, int d, boolean leap) {
        CalendarDate lunar = LunarCalendar.solarToLunar(new CalendarDate(solar));
        // Equality includes the leap flag, so 2023-3-22 must come back as month 2 with leap true,
        // while the day before is the 30th of the ordinary month 2.
        assertEquals(new CalendarDate().setFields(y, m, d, leap), lunar);
        assertEquals(new CalendarDate(solar), LunarCalendar.lunarToSolar(lunar));
    }

    @Test
    public void convertsBothWaysAcrossLeapMonthsAndYearBoundary() {
        // 2023 闰二月 follows 二月 (30 days); 2025 闰六月 follows 六月.
        assertRoundTrip("2023-3-21", 2023, 2, 30, false);
        assertRoundTrip("2023-3-22", 2023, 2, 1, true);
        assertRoundTrip("2025-6-25", 2025, 6, 1, false);
        assertRoundTrip("2025-7-25", 2025, 6, 1, true);
        // 腊月廿九 2025 is the lunar new year's eve; the next day is 正月初一 2026.
        assertRoundTrip("2026-2-16", 2025, 12, 29, false);
        assertRoundTrip("2026-2-17", 2026, 1, 1, false);
        // New Year's Day 2026 still falls in lunar year 2025, month 11, so the lunar year is not
        // the solar year.
        assertRoundTrip("2026-1-1", 2025, 11, 13, false);

        CalendarDate leap = LunarCalendar.solarToLunar(new CalendarDate("2023-3-22"));
        assertEquals("二〇二三年闰二月初一", LunarCalendar.yearName(leap) + "年"
                + LunarCalendar.monthName(leap) + LunarCalendar.dayName(leap));
        LunarCalendar calendar = new LunarCalendar();
        assertEquals(new CalendarDate(2026, 2, 17), calendar.getLunarNewYear(2026));
        // 立春 starts the 干支 month of February 2026.
        assertEquals(new CalendarDate(2026, 2, 4), calendar.getMonthStartDate(2026, 2));
    }

    @Test
    public void lunarMonthListIncludesLeapMonth() {
        // 2023 has a leap month, so 13 entries: the leap one sits at position 2 right after 二月,
        // carries index 2 and isDone true, and 三月 follows with index 3; 2024 has no leap month and
        // lists 12.
        List<NoteItem> months = LunarCalendar.getLunarMonths(2023);
        assertEquals(13, months.size());
        assertEquals("闰二月", months.get(2).getText());
        assertEquals(2, months.get(2).getIndex());
        assertTrue(months.get(2).isDone());
        assertEquals(3, months.get(3).getIndex());
        assertEquals("腊月", months.get(12).getText());

        assertEquals(2, LunarCalendar.getLunarMonthIndex(2023, 2, true));
        assertEquals(3, LunarCalendar.getLunarMonthIndex(2023, 3, false));
        assertEquals(12, LunarCalendar.getLunarMonths(2024).size());
        // The leap flag picks the month: 2025's leap 六月 has 29 days, the ordinary one 30.
        assertEquals(29, LunarCalendar.getDaysInMonth(2025, 6, true));
        assertEquals(30, LunarCalendar.getDaysInMonth(2025, 6, false));
    }

    @Test
    public void cellTextPrefersFestivalThenTermThenMonthThenDay() {
        LunarCalendar calendar = new LunarCalendar();
        // Festival names come back with a trailing F; solar terms, month names and day names come
        // back without it.
        assertEquals("春节F", calendar.getLunarDate(2026, 2, 17));
        assertEquals("除夕F", calendar.getLunarDate(2026, 2, 16));
        assertEquals("国庆节F", calendar.getLunarDate(2026, 10, 1));
        // 谷雨 falls on 三月初一 2023: the solar term wins over the month name.
        assertEquals("谷雨", calendar.getLunarDate(2023, 4, 20));
        assertEquals("闰六月", calendar.getLunarDate(2025, 7, 25));
        assertEquals("初八", calendar.getLunarDate(2026, 12, 16));
        // Day 0 gives an empty string rather than an exception.
        assertEquals("", calendar.getLunarDate(2026, 12, 0));

        // prepareDay runs before getSolarTermLabel; the label is set only on the term's own day,
        // 12-7 here, and is empty on the next.
        calendar.prepareDay(2026, 12, 7);
        assertEquals("大雪", calendar.getSolarTermLabel(2026, 12, 7));
        assertEquals("", calendar.getSolarTermLabel(2026, 12, 8));
    }
}
