/*
 * Lays out a month as a 6x7 grid of day-number strings and answers per-date questions such as leap
 * year, today and three Western special days, leaving lunar text, labels and names to subclasses.
 * The calendar field is shared by buildMonthStrings, getSpecialDayLabel and CalendarManager, so
 * each use sets its own date before reading. isToday compares against CalendarUtils.tempCalendar,
 * which refreshToday replaces, so refreshToday must run first for the current day to be used.
 */
package com.ixrilia.mycalendar.calendar;

import com.ixrilia.mycalendar.net.CalendarUtils;

import java.util.Calendar;

/**
 * 历法基类：生成月份网格，并提供闰年、今天及特殊节日等判断。
 */
public abstract class CalendarBase {

    /** 日历实例，用于日期计算 */
    protected final Calendar calendar = Calendar.getInstance();
    
    /** 是否周一为第一列 */
    private boolean mondayFirst;
    
    /**
     * 构建指定月份的日期字符串
     * @param year 公元年份
     * @param month 公元月份(1-12)
     * @return 6x7 二维数组，空格为 ""
     */
    public String[][] buildMonthStrings(int year, int month) {

        // Clears fields left on the shared instance by earlier set calls, so the date below comes
        // from year, month and day only.
        calendar.clear();
        String[][] arr = new String[6][7];

        // 将时间设置为当前月的第一天
        calendar.set(year, month - 1, 1);
        // 当前月的总天数
        int days_num = getDaysInMonth(year, month);
        // 上个月的总天数
        int premonth = month == 1 ? 12 : month - 1;
        // January borrows December of the previous year: month 1 of year Y looks up month 12 of
        // Y-1 for the leading cells.
        int prevyear = month == 1 ? year - 1 : year;
        int days_num_last = getDaysInMonth(prevyear, premonth);

        // 1号星期几,[1-7]
        int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int days = 1;
        boolean isNext = false;
        // start is both the column of day 1 and the number of leading previous-month cells.
        int start = 0;
        
        if (mondayFirst) { // 周一为第一列
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; with Monday first, Monday (2) maps to
            // column 0 and Sunday to column 6.
            if (firstDayOfWeek == Calendar.SUNDAY)
                start = 6;
            else
                start = firstDayOfWeek - 2;
            
        } else { // 周日为第一列
            start = firstDayOfWeek - 1;
        }
        
        for (int i = 0; i < arr.length; i++) { // 6行
            for (int j = 0; j < arr[i].length; j++) { // 7列
                arr[i][j] = "";
                if (i == 0) {
                    if (j < start) {
                        // Counts back so the last leading cell is the previous month's final day:
                        // start=3 with a 30-day previous month gives 28, 29, 30.
                        int lastday = days_num_last + 1 - start + j;
                        arr[i][j] = lastday + "";
                        continue;
                    }

                    arr[i][j] = days + "";
                    days++;

                } else if (i > 0 && !isNext) {
                    // Past the month length, cells continue as next-month numbers 1, 2, ... until
                    // the row ends.
                    if (days <= days_num) {
                        arr[i][j] = days + "";
                    } else {
                        int nextday = days - days_num;
                        arr[i][j] = nextday + "";
                    }
                    days++;
                }
            }
            
            // Rows after the one that passes the month end stay "": a 31-day month starting in
            // column 0 fills rows 0-4, row 4 ending with 1..4 of the next month, and leaves row 5
            // empty.
            if (days > days_num) {
                isNext = true;
            }
        }

        return arr;
    }
    
    /** 特殊日期处理 */
    protected String getSpecialDayLabel(int year, int month, int day) {
        
        // 母亲节：5月第二个星期天的日期范围
        if (month == 5 && day > 7 && day < 15) {
            // Days 8-14 contain each weekday exactly once, so a Sunday there is the second Sunday;
            // likewise 15-21 gives the third Sunday and 22-28 the fourth Thursday.
            calendar.set(year, month - 1, day);
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                return getMothersDay();
        
        // 父亲节：6月第三个星期天的日期范围
        } else if (month == 6 && day > 14 && day < 22) {
            calendar.set(year, month - 1, day);
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                return getFathersDay();
        
        // 感恩节：11月第四个星期四的日期范围
        } else if (month == 11 && day > 21 && day < 29) {
            calendar.set(year, month - 1, day);
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
                return "感恩节";
        }
        
        return "";
    }
    
    /** 具体日期的农历、节气、节日等 */
    public abstract String getLunarDate(int year, int month, int date);
    
    /** 是否闰年 */
    public boolean isLeapYear(int year) {
        // 1900 is not leap (divisible by 100 but not 400); 2000 is.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }
    
    /** 年份后缀 */
    public abstract String getYearSuffix();
    
    /**
     * 获取指定月份的总天数
     * @param y 年
     * @param m 月(1~12)
     * @return 当月总天数
     */
    private int getDaysInMonth(int y, int m) {
        switch (m) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return isLeapYear(y) ? 29 : 28;
        }
        
        // Months outside 1-12 give 0.
        return 0;
    }

    /** 是否今天 */
    public boolean isToday(int year, int month, int day) {

        // Writes the date into a calendar shared through CalendarUtils, overwriting its previous
        // state.
        Calendar calendar = CalendarUtils.baseCalendar;

        calendar.set(year, month - 1, day);

        Calendar today = CalendarUtils.tempCalendar;
        // 与今天比对

        return (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                        && calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH));
    }
    
    /** 母亲节 */
    public abstract String getMothersDay();
    
    /** 父亲节 */
    public abstract String getFathersDay();
    
    /** 节气名称 */
    public abstract String getSolarTermLabel(int year, int month, int day);

    /** 纪念日 */
    public abstract String getMemorialDay();
    
    public void refreshToday() {
        CalendarUtils.tempCalendar = Calendar.getInstance();
    }
    
    /** 设置周一为第一天还是周日 */
    public void setMondayFirst(boolean mondayFirst) {
        this.mondayFirst = mondayFirst;
    }
    
    /** 按位截取：取 num 从 index 位开始的 digit 位 */
    public static int extractBits(int num, int digit, int index) {
        // Masks digit bits starting at index, then shifts them down: num=182 (10110110), digit=3,
        // index=2 gives mask 28, 182&28=20, 20>>2=5.
        return (num & ((1 << digit) - 1) << index) >> index;
    }
    
}
