package com.ixrilia.mycalendar.entity;

/**
 * One cell of the month grid, filled by CalendarManager.buildMonth.
 */
public class DayCell {

    /** 公历日，空格为 "" */
    public String day;

    /** 农历、节气或节日文字 */
    public String lunar;

    /** -1 上月，0 本月，1 下月 */
    public int monthOffset;

    /** 放假 */
    public boolean holiday;

    /** 调休上班 */
    public boolean workday;

    public boolean today;

    public boolean weekend;

    public boolean festival;

    public boolean festivalDate;

    public boolean holidayDate;

    public boolean deferredDate;

    public boolean workDate;

    public boolean hintDate;

    public boolean noticeDate;
}
