/*
 * Mutable date value made of year, one-based month, day and a leap flag, built from numbers, from
 * another CalendarDate or from a "y-m-d" string. equals and hashCode cover all four fields, so
 * instances work as hash set keys, and a leap date never equals a plain one with the same numbers.
 * addDays and toDate go through java.util calendar classes and drop the leap flag, while nextMonth
 * and prevMonth step only year and month. Setters change the object in place, so an instance held
 * elsewhere changes with it.
 */
package com.ixrilia.mycalendar.model;

import java.util.Calendar;
import java.util.Date;

public class CalendarDate {
    private int year = 0;    // 日期的年份
    private int month = 0;   // 日期的月份
    private int day = 0;     // 日期的天
    private boolean leap;   //是否闰月

    public CalendarDate() {
    }

    public CalendarDate(int year, int month, int day) {
        setFields(year, month, day, false);
    }

    public CalendarDate(CalendarDate date) {
        setFields(date.year, date.month, date.day, date.leap);
    }

    /**
     * Zero returns this same object, any other count returns a new plain date; Calendar carries
     * overflow across months and years, e.g. month 1, day 31 plus 3 gives month 2, day 3 of the
     * same year.
     */
    public CalendarDate addDays(int days) {
        if (days == 0) {
            return this;
        }
        Calendar c = Calendar.getInstance();
        // The month is turned into Calendar's zero-based form, and the time is set to midnight so
        // only the date moves.
        c.set(year, month - 1, day, 0, 0, 0);
        c.add(Calendar.DATE, days);
        return new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DATE));
    }

    /**
     * Years are compared first, then months. Within the same month, a leap `this` ranks greater
     * than a plain `date`, and a plain `this` smaller than a leap `date`. Only then is the day
     * difference returned, e.g. 4-3 vs 4-1 gives 2.
     */
    public int compareDate(CalendarDate date) {
        int result = this.year - date.year;

        if (result == 0) {
            result = this.month - date.month;

            if (result == 0) {
                if(this.leap && !date.leap){//如果该天为闰，则返回1
                    return 1;
                }else{//如果date为闰，则返回-1
                    if(date.leap && !this.leap){
                        return -1;
                    }
                }

                result = this.day -date.day;
            }
        }
        return result;
    }

    public Date toDate() {
        // The deprecated Date constructor takes years since 1900 and a zero-based month, giving
        // local midnight of this date.
        return new Date(year - 1900, month - 1, day);
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || CalendarDate.class != obj.getClass()) {
            return false;
        }
        CalendarDate date = (CalendarDate)obj;
        if (this.year != date.year) {
            return false;
        }
        if (this.month != date.month) {
            return false;
        }
        if (this.day != date.day) {
            return false;
        }

        if (this.leap != date.leap) {
            return false;
        }
        return true;
    }

    public int getYear() {
        return year;
    }

    public boolean isLeap() {
        return leap;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public CalendarDate setFields(int year, int month, int day, boolean isLeap) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.leap = isLeap;
        return this;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields as equals, so equal dates get equal hashes.
        int result = year * 31 + month;
        result = result * 31 + day;
        result = result * 31 + (leap ? 1 : 0);
        return result;
    }

    public void setDay(int d) {
        day = d;
    }

    public void setLeap(boolean leap) {
        this.leap = leap;
    }

    public void setMonth(int m) {
        month = m;
    }

    public void setYear(int y) {
        year = y;
    }

    /**
     * Splits on "-" and fills fields left to right; missing tokens keep 0 and false, a non-numeric
     * number token throws NumberFormatException, and only a fourth token of "true", in any case,
     * sets leap. E.g. "1-2-3" gives year 1, month 2, day 3, plain.
     */
    public CalendarDate(String date) {
        if (date != null) {
            String[] tokens = date.split("-");
            if (tokens.length > 0) {
                year = Integer.valueOf(tokens[0]);
            }
            if (tokens.length > 1) {
                month = Integer.valueOf(tokens[1]);
            }
            if (tokens.length > 2) {
                day = Integer.valueOf(tokens[2]);
            }
            if (tokens.length > 3) {
               leap = Boolean.valueOf(tokens[3]);
            }
        }
    }

    /**
     * Only month and year change; day is kept even when the new month is shorter.
     */
    public void nextMonth() {
        if (month == 12) {
            year++;
            month = 1;
        } else {
            month++;
        }
    }

    public void prevMonth() {
        if (month == 1) {
            year--;
            month = 12;
        } else {
            month--;
        }
    }

    @Override
    public String toString() {
        // Leaves out the leap flag and pads nothing, so the text parses back only as a plain date.
        return year+"-"+month +"-" + day;
    }
}
