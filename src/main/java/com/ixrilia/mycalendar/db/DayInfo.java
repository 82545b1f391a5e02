/*
 * Holds what one calendar day shows: its date, its yiji row and its history prompt, filled in by
 * DayLoadTask. The yiji and history fields stay null when no row was found.
 */
package com.ixrilia.mycalendar.db;

import com.ixrilia.mycalendar.model.CalendarDate;

public class DayInfo {
    private CalendarDate date;
    private YijiItem yiji;
    private HistoryItem history;

    public CalendarDate getDate() {
        return date;
    }

    public HistoryItem getHistory() {
        return history;
    }

    public YijiItem getYiji() {
        return yiji;
    }

    public void setDate(CalendarDate date) {
        this.date = date;
    }

    public void setHistory(HistoryItem history) {
        this.history = history;
    }

    public void setYiji(YijiItem yiji) {
        this.yiji = yiji;
    }
}
