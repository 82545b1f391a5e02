/*
 * Converts between Gregorian and Chinese lunar dates and builds the short text shown under each
 * day of the month grid, leaving the calendar arithmetic to the lunar library. The static methods
 * are stateless conversions and names; they resolve a requested leap month through getLunarMonth,
 * which falls back to the ordinary month of the same number. The instance methods read through an
 * access-ordered cache that prepareDay fills, so a caller that prepares a grid's days first lets
 * getLunarDate and getSolarTermLabel reuse those results instead of recomputing them. Cache keys
 * are unpadded Gregorian "year-month-day" strings, and both the writer and the reader build them
 * the same way.
 */
package com.ixrilia.mycalendar.calendar;

import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.model.NoteItem;
import com.nlf.calendar.I18n;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 农历：公历与农历互换、节气、节日。计算交给 cn.6tail lunar 库，其中闰月以负数月份表示。
 */
public class LunarCalendar extends CalendarBase {

    /** 缓存的天数：当前月份及前后两个月的格子 */
    private static final int PREPARED_DAYS = 93;

    /** prepareDay 备好的农历数据，以公历 "年-月-日" 为键，供后续的节气、节日查询使用 */
    private final Map<String, Lunar> preparedDays = new LinkedHashMap<String, Lunar>(PREPARED_DAYS, 0.75f, true) {
        // With access order on, each get in lunarOf also marks an entry as recently used, so once
        // a 94th day is put, the least recently used day is dropped rather than the oldest one
        // inserted.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Lunar> eldest) {
            return size() > PREPARED_DAYS;
        }
    };

    /** 公历转农历，闰月记在 leap 标志里 */
    public static CalendarDate solarToLunar(CalendarDate solar) {
        // The library marks a leap month with a negative month number; here it is split into a
        // positive month and a boolean, so a leap second month, -2, becomes month 2 with leap set
        // to true.
        Lunar lunar = Solar.fromYmd(solar.getYear(), solar.getMonth(), solar.getDay()).getLunar();
        return new CalendarDate().setFields(lunar.getYear(), Math.abs(lunar.getMonth()), lunar.getDay(),
                lunar.getMonth() < 0);
    }

    /** 农历转公历；所在年没有该闰月时按同名的普通月份计算 */
    public static CalendarDate lunarToSolar(CalendarDate lunar) {
        LunarMonth month = getLunarMonth(lunar.getYear(), lunar.getMonth(), lunar.isLeap());
        // The Julian day of the month's first day plus (day - 1) gives the wanted day, so day 1
        // maps straight to that first day.
        Solar solar = Solar.fromJulianDay(month.getFirstJulianDay() + lunar.getDay() - 1);
        return new CalendarDate(solar.getYear(), solar.getMonth(), solar.getDay());
    }

    private static LunarMonth getLunarMonth(int year, int month, boolean leap) {
        LunarYear lunarYear = LunarYear.fromYear(year);
        // A leap month is looked up under its negative number; when the year has no such leap
        // month, the library returns null and the ordinary month is used.
        LunarMonth lunarMonth = leap ? lunarYear.getMonth(-month) : null;
        return lunarMonth != null ? lunarMonth : lunarYear.getMonth(month);
    }

    /** 农历年份，如 二〇二三 */
    public static String yearName(CalendarDate lunar) {
        // Takes the year name from the first day of that lunar year, because only the year part of
        // the date is needed.
        return Lunar.fromYmd(lunar.getYear(), 1, 1).getYearInChinese();
    }

    /** 农历月份，如 正月、闰二月、腊月 */
    public static String monthName(CalendarDate lunar) {
        LunarMonth month = getLunarMonth(lunar.getYear(), lunar.getMonth(), lunar.isLeap());
        // The month number passed on keeps the library's sign, so a leap month is named in its
        // leap form rather than as the ordinary month.
        return monthName(Lunar.fromYmd(month.getYear(), month.getMonth(), 1));
    }

    private static String monthName(Lunar lunar) {
        return lunar.getMonthInChinese() + "月";
    }

    /** 农历日，如 初一 */
    public static String dayName(CalendarDate lunar) {
        return getDayName(lunar.getDay());
    }

    /** 农历日名称，day 为 1~30 */
    public static String getDayName(int day) {
        // The day is used directly as an index into the library's day-name table, and the entry is
        // then run through the library's message lookup.
        return I18n.getMessage(LunarUtil.DAY[day]);
    }

    /** 农历月的天数(29或30) */
    public static int getDaysInMonth(int year, int month, boolean leap) {
        return getLunarMonth(year, month, leap).getDayCount();
    }

    /** 该农历年的月份，按顺序含闰月：index 为月份，done 为是否闰月，text 为月名 */
    public static ArrayList<NoteItem> getLunarMonths(int year) {
        ArrayList<NoteItem> months = new ArrayList<>();
        // The list follows the lunar year's own order, so a year with a leap month yields 13
        // items, with the leap month right after the ordinary month of the same number.
        for (LunarMonth month : LunarYear.fromYear(year).getMonthsInYear()) {
            NoteItem item = new NoteItem();
            item.setIndex(Math.abs(month.getMonth()));
            item.setDone(month.isLeap());
            // Passes the signed month number so that leap entries get the leap form of the month
            // name.
            item.setText(monthName(Lunar.fromYmd(year, month.getMonth(), 1)));
            months.add(item);
        }
        return months;
    }

    /** 月份在 getLunarMonths 列表中的位置 */
    public static int getLunarMonthIndex(int year, int month, boolean leap) {
        // The position is found by matching the resolved month object against the year's month
        // list, and indexOf gives -1 when no match is found.
        return LunarYear.fromYear(year).getMonthsInYear().indexOf(getLunarMonth(year, month, leap));
    }

    private static String first(List<String> names) {
        // The library returns a list of names; only the first is shown, and an empty list becomes
        // "", which callers test with isEmpty.
        return names.isEmpty() ? "" : names.get(0);
    }

    /** 公历日期的农历数据，prepareDay 备过的直接取用 */
    private Lunar lunarOf(int year, int month, int day) {
        // The key must match the one built in prepareDay exactly; on a miss the day is computed
        // but not stored, so only prepareDay fills the cache.
        Lunar lunar = preparedDays.get(year + "-" + month + "-" + day);
        return lunar != null ? lunar : Solar.fromYmd(year, month, day).getLunar();
    }

    /** 备好公历某天的农历数据 */
    public void prepareDay(int year, int month, int day) {
        preparedDays.put(year + "-" + month + "-" + day, Solar.fromYmd(year, month, day).getLunar());
    }

    /** 农历节日，参数为农历年月日 */
    public String lunarFestival(int year, int month, int day) {
        // Unlike most methods here, it takes a lunar date, so a caller holding a Gregorian day
        // must convert it first.
        return first(Lunar.fromYmd(year, month, day).getFestivals());
    }

    /** 公历节日 */
    public String solarFestival(int year, int month, int day) {
        return first(Solar.fromYmd(year, month, day).getFestivals());
    }

    /** 特殊日期（母亲节、父亲节、感恩节），参数为公历年月日 */
    public String getSpecialDay(int year, int month, int day) {
        return getSpecialDayLabel(year, month, day);
    }

    /** 该公历年农历正月初一的公历日期 */
    public CalendarDate getLunarNewYear(int year) {
        // The Gregorian year number is reused as the lunar year, and the first day of that lunar
        // month is converted back to its Gregorian date.
        Solar solar = Lunar.fromYmd(year, 1, 1).getSolar();
        return new CalendarDate(solar.getYear(), solar.getMonth(), solar.getDay());
    }

    /** 公历月中"节"的日期，干支月从这天开始 */
    public CalendarDate getMonthStartDate(int year, int month) {
        // Starts from the lunar data of the month's first Gregorian day and asks the library for
        // the next 节 term, whose Gregorian date is returned.
        Solar solar = Solar.fromYmd(year, month, 1).getLunar().getNextJie(true).getSolar();
        return new CalendarDate(solar.getYear(), solar.getMonth(), solar.getDay());
    }

    /**
     * 格子文字：节日(末尾加 "F")，否则节气，否则初一显示月名，否则农历日。空格子(day 为 0)返回 ""。
     */
    @Override
    public String getLunarDate(int year, int month, int date) {
        // A day of 0 marks a padding cell in the grid, so it gets no text and triggers no lookup.
        if (date == 0) {
            return "";
        }
        Lunar lunar = lunarOf(year, month, date);
        // Lunar festivals are checked before Gregorian ones, so a day with both shows the lunar
        // festival.
        String festival = first(lunar.getFestivals());
        if (festival.isEmpty()) {
            festival = first(lunar.getSolar().getFestivals());
        }
        if (!festival.isEmpty()) {
            // The trailing "F" tells the caller that the text is a festival, as opposed to a solar
            // term or a day name.
            return festival + "F";
        }
        String term = lunar.getJieQi();
        if (!term.isEmpty()) {
            return term;
        }
        // The first day of a lunar month shows the month name, for example 二月, in place of 初一; any
        // other day shows its day name, for example 初五.
        return lunar.getDay() == 1 ? monthName(lunar) : lunar.getDayInChinese();
    }

    @Override
    public String getSolarTermLabel(int year, int month, int day) {
        // Gives "" on days without a term, which MonthView.isSolarTerm relies on.
        return lunarOf(year, month, day).getJieQi();
    }

    @Override
    public String getYearSuffix() {
        return "年";
    }

    @Override
    public String getMothersDay() {
        return "母亲节";
    }

    @Override
    public String getFathersDay() {
        return "父亲节";
    }

    @Override
    public String getMemorialDay() {
        return "纪念日";
    }
}
