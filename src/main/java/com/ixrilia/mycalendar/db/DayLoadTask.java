/*
 * Loads a DayInfo for one date off the main thread and hands it to a listener on the main thread.
 * doInBackground looks up the yiji row by an eight-digit date string and the history prompt by
 * month and day. onPostExecute then delivers the result once.
 */
package com.ixrilia.mycalendar.db;

import android.content.Context;
import android.os.AsyncTask;

import com.ixrilia.mycalendar.model.CalendarDate;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DayLoadTask extends AsyncTask<Void, Void, DayInfo> {
    private final WeakReference<Context> contextRef;
    private final CalendarDate date;
    private ResultListener callback;

    public DayLoadTask(Context context, CalendarDate date, ResultListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.date = date;
        this.callback = listener;
    }

    @Override
    protected DayInfo doInBackground(Void... voids) {
        final Context context = contextRef.get();
        // If the context has already been collected, null is returned and the listener receives
        // null.
        if (context == null) {
            return null;
        }
        // The yyyyMMdd pattern must match how dates are stored in the yiji date column, since
        // findByDate compares them as strings.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        String searchDate = format.format(date.toDate());
        YijiItem yijiItem = YijiDao.getInstance(context).findByDate(searchDate);

        HistoryItem historyItem = HistoryDao.getInstance(context).findPrompt(date.getMonth(), date.getDay());

        DayInfo info = new DayInfo();
        info.setDate(new CalendarDate(date));
        info.setYiji(yijiItem);
        info.setHistory(historyItem);
        return info;
    }

    @Override
    protected void onPostExecute(DayInfo dayInfo) {
        if (callback != null) {
            callback.onResult(dayInfo);
            // Clearing the listener makes sure it is called only once.
            callback = null;
        }
    }

    public interface ResultListener {
        void onResult(DayInfo dayInfo);
    }
}
