/*
 * Singleton that turns two configuration strings into a list of named holidays, a set of every
 * holiday date and a set of extra workdays, then answers lookups against them. Static initializers
 * run in declaration order, so instance exists before the static block runs load on first use of
 * the class. load may be called again to reread NetConfig and rebuild all three collections.
 * Built-in text is used whenever NetConfig returns null.
 */
package com.ixrilia.mycalendar.model;

import com.ixrilia.mycalendar.MyApplication;
import com.ixrilia.mycalendar.netconfig.NetConfig;

import java.util.ArrayList;
import java.util.HashSet;

public class HolidayManager {
    private static HolidayManager instance = new HolidayManager();
    private static String    holidayText;
    private static String    workdayText;

    private ArrayList<Holiday> holidays = new ArrayList<>();
    private HashSet<CalendarDate>   holidayDates = new HashSet<>();
    private HashSet<CalendarDate>   workdayDates = new HashSet<>();

    static {
        load();
    }

    public static HolidayManager getInstance() {
        return instance;
    }

    public static void load() {
        MyApplication app = MyApplication.getInstance();
        // Without an application instance nothing is read, and the collections keep their previous
        // contents, which are empty on the first load.
        if (app != null) {
            NetConfig config = new NetConfig(app);
            holidayText = config.getHolidays();
            workdayText = config.getDeferredDates();
            if (instance != null) {
                instance.loadHolidays();
                instance.loadWorkdays();
            }
        }
    }

    private void loadWorkdays() {
        if (workdayText == null) {  //default workday arrangement 2022
            workdayText = "2022-1-29;2022-1-30;2022-4-2;2022-4-24;2022-5-7;2022-10-8;2022-10-9";
        }
        // Entries are separated by ";" and each is read as "y-m-d"; the parsed dates are plain,
        // like dates built from numbers, so contains finds them.
        String[] tokens = workdayText.split(";");
        workdayDates.clear();
        for (String token : tokens) {
            CalendarDate date = new CalendarDate(token);
            workdayDates.add(date);
        }
    }

    private void loadHolidays() {
        if (holidayText == null) {
            //default holidays 2022
            holidayText = "元旦:2022-1-1:3;春节:2022-1-31:7;清明节:2022-4-3:3;五一节:2022-4-30:5;端午节:2022-6-3:3;中秋节:2022-9-10:3;国庆节:2022-10-1:7";
        }
        String[] texts = holidayText.split(";");
        holidays.clear();
        holidayDates.clear();
        for (String text : texts) {
            Holiday holiday = new Holiday(text);
            if (holiday.getDate() == null) {
                continue;   // not "name:y-m-d:days"
            }
            holidays.add(holiday);
            CalendarDate date = holiday.getDate();
            // Expands each holiday into consecutive dates: a start D with 3 days adds D, D+1 and
            // D+2, while 0 days adds none though the holiday stays listed.
            for (int i = 0; i < holiday.getDays(); i++) {
                holidayDates.add(date.addDays(i));
            }
        }
    }

    public Holiday findHoliday(CalendarDate date) {
        for (Holiday holiday : holidays) {
            // Returns the first listed holiday, in configuration text order, whose start is
            // strictly after date; a holiday that has already begun is passed over, and null means
            // none lies ahead.
            if (holiday.getDate().compareDate(date) > 0) {
                return holiday;
            }
        }
        return null;
    }

    public boolean isWorkday(CalendarDate date) {
        // Matches by equals, so a date with leap set never matches.
        return workdayDates.contains(date);
    }

    public boolean isHoliday(CalendarDate date) {
        return holidayDates.contains(date);
    }
}
