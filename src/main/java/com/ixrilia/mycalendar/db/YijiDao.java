/*
 * Reads and writes rows of the yiji table, each a date string with yi and ji text, through one
 * shared writable database. Results come back newest first by _id, so findByDate picks the most
 * recently inserted row when a date appears more than once.
 */
package com.ixrilia.mycalendar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class YijiDao {

    public static final String TABLE_NAME = "yiji";

    public static final String _ID = "_id";
    public static final String DATE = "date";
    public static final String YI = "yi";
    public static final String JI = "ji";

    private static final String[] columns = new String[]{
            _ID, DATE, YI, JI,
    };

    private SQLiteDatabase database;

    private static YijiDao instance;

    private YijiDao(Context context) {
        CalendarDbHelper helper = new CalendarDbHelper(context);
        database = helper.getWritableDatabase();
    }

    private ContentValues toValues(YijiItem item) {
        ContentValues values = new ContentValues();
        values.put(DATE, item.getDate());
        values.put(YI, item.getYi());
        values.put(JI, item.getJi());
        return values;
    }

    /**
     * Lazy singleton on the application context, so every caller shares the one database handle.
     */
    public static synchronized YijiDao getInstance(Context context) {
        if (instance == null) {
            instance = new YijiDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the row with the highest _id. On an empty table it returns a YijiItem with every
     * field null, not null itself, unlike findByDate.
     */
    public YijiItem queryLatest() {
        YijiItem item = new YijiItem();
        Cursor cursor = database.query(TABLE_NAME, columns, null, null, null, null, _ID + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item.setId(cursor.getLong(0));
                item.setDate(cursor.getString(1));
                item.setYi(cursor.getString(2));
                item.setJi(cursor.getString(3));
            }
            cursor.close();
        }
        return item;
    }

    public YijiItem findByDate(String date) {
        // The date is passed as a bound argument and matched as a string; DayLoadTask passes it as
        // yyyyMMdd.
        String selection = DATE + "=?";
        ArrayList<YijiItem> result = queryList(selection, new String[]{date});
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * A null selection returns every row. The cursor is closed once all rows have been copied out.
     */
    public ArrayList<YijiItem> queryList(String selection, String[] selectionArgs) {
        ArrayList<YijiItem> result = new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME, columns, selection, selectionArgs, null, null, _ID + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    YijiItem item = new YijiItem();
                    item.setId(cursor.getLong(0));
                    item.setDate(cursor.getString(1));
                    item.setYi(cursor.getString(2));
                    item.setJi(cursor.getString(3));
                    result.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertYiji(YijiItem item) {
        ContentValues values = toValues(item);
        return database.insert(TABLE_NAME, null, values);
    }
}
