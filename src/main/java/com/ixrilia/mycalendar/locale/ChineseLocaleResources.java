/*
 * Supplies the Chinese texts for the calendar header: the title label and two weekday rows, one
 * starting on Monday and one on Sunday.
 */
package com.ixrilia.mycalendar.locale;

/**
 * 中文资源
 */
public class ChineseLocaleResources extends LocaleResources {

    @Override
    public String getCalendarTitle() {
        return "更多";
    }

    /** 周一为第一列的表头 */
    @Override
    public String[] getMondayFirstLabels() {
        // A new array is built on each call, so a caller can change the one it gets without
        // affecting later calls.
        return new String[] {"一", "二", "三", "四", "五", "六", "日"};
    }

    /** 周日为第一列的表头 */
    @Override
    public String[] getSundayFirstLabels() {
        return new String[] {"日", "一", "二", "三", "四", "五", "六"};
    }

}
