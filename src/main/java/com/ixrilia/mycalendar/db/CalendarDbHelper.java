/*
 * Creates and upgrades the SQLite schema of calendar.db: a yiji table, a history table, a
 * history_prompt table and a view that joins prompts to history rows. Every statement uses IF NOT
 * EXISTS, so running a create step again over an existing object does nothing. Each DAO builds its
 * own helper and reads the view through the name exposed here.
 */
package com.ixrilia.mycalendar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CalendarDbHelper extends SQLiteOpenHelper {

    public CalendarDbHelper(Context context) {
        // Version 1002. Raising it makes SQLiteOpenHelper call onUpgrade with the stored older
        // version on the next open.
        super(context, "calendar.db", null, 1002);
    }

    private void createHistoryTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(HistoryDao.TABLE_NAME).append(" (");
        builder.append(HistoryDao._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ");
        builder.append(HistoryDao.DATE_VALUE).append(" INTEGER").append(", ");
        builder.append(HistoryDao.HISTORY_INDEX).append(" INTEGER").append(", ");
        builder.append(HistoryDao.YEAR_VALUE).append(" INTEGER").append(", ");
        builder.append(HistoryDao.DESCRIPTION).append(" TEXT");
        builder.append(");");
        db.execSQL(builder.toString());
    }

    private void createHistoryPromptTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append("history_prompt").append(" (");
        builder.append(HistoryDao._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ");
        builder.append(HistoryDao.DATE_VALUE).append(" INTEGER").append(", ");
        builder.append(HistoryDao.HISTORY_INDEX).append(" INTEGER");
        builder.append(");");
        db.execSQL(builder.toString());
    }

    /**
     * The view keeps every prompt row. The LEFT JOIN matches on history_index, and a prompt with
     * no matching history row gets nulls in all B columns. Its _id is the prompt's, while
     * date_value comes from the history row, so a filter on date_value never returns an unmatched
     * prompt.
     */
    private void createHistoryPromptView(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();

        builder.append("CREATE VIEW IF NOT EXISTS ").append(HISTORY_PROMPT_VIEW_NAME).append(" AS ");
        builder.append("SELECT ");
        builder.append("A.").append(HistoryDao._ID).append(", ");
        builder.append("B.").append(HistoryDao.DATE_VALUE).append(", ");
        builder.append("B.").append(HistoryDao.HISTORY_INDEX).append(", ");
        builder.append("B.").append(HistoryDao.YEAR_VALUE).append(", ");
        builder.append("B.").append(HistoryDao.DESCRIPTION);

        builder.append(" FROM ").append("history_prompt").append(" A ");
        builder.append("LEFT JOIN ").append(HistoryDao.TABLE_NAME).append(" B ");
        builder.append("ON A.").append(HistoryDao.HISTORY_INDEX);
        builder.append("=");
        builder.append("B.").append(HistoryDao.HISTORY_INDEX);

        db.execSQL(builder.toString());
    }

    private void createYijiTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(YijiDao.TABLE_NAME).append(" (");
        builder.append(YijiDao._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ");
        builder.append(YijiDao.DATE).append(" TEXT").append(", ");
        builder.append(YijiDao.YI).append(" TEXT").append(", ");
        builder.append(YijiDao.JI).append(" TEXT");
        builder.append(");");
        db.execSQL(builder.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The view is created last, after both tables it reads.
        createYijiTable(db);
        createHistoryPromptTable(db);
        createHistoryTable(db);
        createHistoryPromptView(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 1001 or older get the three history objects, and the yiji table is
        // left alone. IF NOT EXISTS makes the step harmless if some of them already exist.
        if (oldVersion <= 1001) {
            createHistoryPromptTable(db);
            createHistoryTable(db);
            createHistoryPromptView(db);
        }
    }

    public static final String HISTORY_PROMPT_VIEW_NAME = "history_prompt_view";
}
