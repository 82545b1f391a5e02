/*
 * Holds one yiji row: a date string with its yi and ji text.
 */
package com.ixrilia.mycalendar.db;

public class YijiItem {
    private String date;
    private String yi;
    private String ji;

    public String getDate() {
        return date;
    }

    /**
     * Parses the date string as a number. Null or empty gives 0. A string that isn't a whole int,
     * such as one with a dash, prints its exception and also gives 0.
     */
    public int getDateAsInt() {
        int result = 0;
        try {
            if (date != null && date.length() > 0) {
                result = Integer.parseInt(date);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public String getJi() {
        return ji;
    }

    public String getYi() {
        return yi;
    }

    public void setDate(String date) {
        this.date = date;
    }

    // The row id is not kept.
    public void setId(long id) {
    }

    public void setJi(String ji) {
        this.ji = ji;
    }

    public void setYi(String yi) {
        this.yi = yi;
    }
}
