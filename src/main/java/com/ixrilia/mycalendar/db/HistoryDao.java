/*
 * Reads and writes history rows and history prompts in calendar.db through one shared writable
 * database. Dates are stored as an integer date_value, which queryByYearMonth derives from month
 * and day with CalendarUtils.dayOfYear before filtering. findPrompt reads through the prompt view,
 * so it returns the history text joined to a prompt for that day.
 */
package com.ixrilia.mycalendar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixrilia.mycalendar.net.CalendarUtils;

import java.util.ArrayList;

public class HistoryDao {

    public static final String TABLE_NAME = "history_list";

    public static final String _ID = "_id";
    public static final String DATE_VALUE = "date_value";
    public static final String HISTORY_INDEX = "history_index";
    public static final String YEAR_VALUE = "year_value";
    public static final String DESCRIPTION = "description";

    /**
     * The order must match the indexes that readItem reads, from 0 for _id through 4 for
     * description.
     */
    private static final String[] columns = new String[]{
            _ID, DATE_VALUE, HISTORY_INDEX, YEAR_VALUE, DESCRIPTION,
    };

    private SQLiteDatabase database;

    private static HistoryDao instance;

    private HistoryDao(Context context) {
        CalendarDbHelper helper = new CalendarDbHelper(context);
        database = helper.getWritableDatabase();
    }

    private ContentValues toValues(HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put(DATE_VALUE, item.getDateValue());
        values.put(HISTORY_INDEX, item.getHistoryIndex());
        values.put(YEAR_VALUE, item.getYearValue());
        values.put(DESCRIPTION, item.getDescription());
        return values;
    }

    /**
     * Returns rows whose date_value equals the value, lowest id first. The result is an empty
     * list, never null, when nothing matches.
     */
    private ArrayList<HistoryItem> queryByDate(String tableName, int dateValue) {
        ArrayList<HistoryItem> result = new ArrayList<>();
        String selection = DATE_VALUE + "=" + dateValue;
        Cursor cursor = database.query(tableName, columns, selection, null, null, null, _ID + " ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    result.add(readItem(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    private ArrayList<HistoryItem> queryByYearMonth(String tableName, int month, int day) {
        int dateValue = CalendarUtils.dayOfYear(month, day);
        return queryByDate(tableName, dateValue);
    }

    /**
     * Lazy singleton built on the application context, so a passed Activity is not held.
     * synchronized keeps two threads from opening two helpers.
     */
    public static synchronized HistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    private HistoryItem readItem(Cursor cursor) {
        HistoryItem item = new HistoryItem();
        item.setId(cursor.getInt(0));
        item.setDateValue(cursor.getInt(1));
        item.setHistoryIndex(cursor.getInt(2));
        item.setYearValue(cursor.getInt(3));
        item.setDescription(cursor.getString(4));
        return item;
    }

    public void clearHistory() {
        database.execSQL("DELETE FROM " + TABLE_NAME);
    }

    public void clearPrompts() {
        database.execSQL("DELETE FROM " + "history_prompt");
    }

    public ArrayList<HistoryItem> findByDate(int dateValue) {
        return queryByDate(TABLE_NAME, dateValue);
    }

    /**
     * Takes the first view row, which is the one with the lowest prompt _id. Returns null when the
     * day has no prompt matched to a history row.
     */
    public HistoryItem findPrompt(int month, int day) {
        ArrayList<HistoryItem> result = queryByYearMonth(CalendarDbHelper.HISTORY_PROMPT_VIEW_NAME, month, day);
        return result.size() > 0 ? result.get(0) : null;
    }

    public long insertHistory(HistoryItem item) {
        ContentValues values = toValues(item);
        return database.insert(TABLE_NAME, null, values);
    }

    /**
     * Only date_value and history_index are written. The prompt links to history rows through
     * history_index, while year and description stay in the history table.
     */
    public long insertPrompt(HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put(DATE_VALUE, item.getDateValue());
        values.put(HISTORY_INDEX, item.getHistoryIndex());
        return database.insert("history_prompt", null, values);
    }
}
