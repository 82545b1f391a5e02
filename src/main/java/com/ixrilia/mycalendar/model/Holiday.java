package com.ixrilia.mycalendar.model;

/**
 * 节假日信息
 */

public class Holiday {

    private String    name;
    private CalendarDate date;
    private int       days;

    /**
     * Expects "name:y-m-d:days", spaces around the date and days allowed. Any other token count,
     * or a date or days that is no number, leaves the date null and days 0.
     */
    public Holiday(String text) {
        if (text != null) {
            String[] tokens = text.split(":");
            if (tokens.length == 3) {
                try {
                    this.name = tokens[0];
                    this.date = new CalendarDate(tokens[1].trim());
                    this.days = Integer.parseInt(tokens[2].trim());
                } catch (NumberFormatException e) {
                    this.date = null;
                }
            }
        }
    }

    public CalendarDate getDate() {
        return date;
    }

    public int getDays() {
        return days;
    }

    public String getName() {
        return name;
    }
}
