/*
 * Holds one history row: a day-of-year date value, the index shared with prompts, a year, a
 * description and the row id.
 */
package com.ixrilia.mycalendar.db;

import com.ixrilia.mycalendar.net.CalendarUtils;

import java.text.SimpleDateFormat;

public class HistoryItem {
    private int dateValue;
    private int historyIndex;
    private int yearValue;
    private String description;
    private long id;

    public int getDateValue() {
        return dateValue;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Joins three parts with no separators between them: the year from CalendarUtils.formatYear,
     * the date_value turned back into a date and formatted with date format 3, and the
     * description.
     */
    public String getSummary() {
        String yearPrompt = CalendarUtils.formatYear(yearValue);
        SimpleDateFormat format = CalendarUtils.getDateFormat(3);
        String datePrompt = format.format(CalendarUtils.dayOfYearToDate(dateValue).toDate());
        return yearPrompt + datePrompt + description;
    }

    public int getHistoryIndex() {
        return historyIndex;
    }

    public long getId() {
        return id;
    }

    public int getYearValue() {
        return yearValue;
    }

    public void setDateValue(int dateValue) {
        this.dateValue = dateValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHistoryIndex(int historyIndex) {
        this.historyIndex = historyIndex;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setYearValue(int yearValue) {
        this.yearValue = yearValue;
    }
}
