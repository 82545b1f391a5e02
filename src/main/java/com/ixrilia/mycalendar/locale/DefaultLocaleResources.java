/*
 * Supplies the English texts for the calendar header: the title label and two rows of three-letter
 * weekday names, one starting on Monday and one on Sunday.
 */
package com.ixrilia.mycalendar.locale;

/**
 * 默认（英文）资源
 */
public class DefaultLocaleResources extends LocaleResources {

    @Override
    public String getCalendarTitle() {
        return "More";
    }

    /** 周一为第一列的表头 */
    @Override
    public String[] getMondayFirstLabels() {
        // A new array is built on each call, so a caller can change the one it gets without
        // affecting later calls.
        return new String[] {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    }

    /** 周日为第一列的表头 */
    @Override
    public String[] getSundayFirstLabels() {
        return new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    }

}
