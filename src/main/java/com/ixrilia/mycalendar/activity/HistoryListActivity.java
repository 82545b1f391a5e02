/*
 * Lists history entries for one day of the year, moving between days 1 and 366 with previous and
 * next buttons or a date wheel dialog. Every change to dayValue goes through reloadEntries, which
 * updates the title and starts a HistoryLoadTask. That task queries HistoryDao off the main thread
 * and hands the result to the adapter. A history_sync_finish broadcast received through
 * BroadcastHelper also triggers a reload; its receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.ixrilia.mycalendar.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.adapter.HistoryAdapter;
import com.ixrilia.mycalendar.db.HistoryDao;
import com.ixrilia.mycalendar.db.HistoryItem;
import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.net.BroadcastHelper;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.ColumnWheelDialog;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.DateWheelDialog;
import com.ixrilia.mycalendar.widget.wheelview.base.WheelItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HistoryListActivity extends Activity {
    private TextView titleView;
    private ListView listView;
    /**
     * Day of the year from 1 to 366, read from the intent and changed by the buttons and the
     * picker.
     */
    private int dayValue;
    /**
     * History index passed to the adapter to highlight one entry; it is -1 when the intent carries
     * none.
     */
    private int historyIndex;
    private HistoryAdapter adapter;
    /**
     * Holds the date picker only while it is open; the dismiss listener clears it.
     */
    private DateWheelDialog dateDialog = null;

    private void updateTitle() {
        CalendarDate calDay = CalendarUtils.dayOfYearToDate(dayValue);
        String date = CalendarUtils.getDateFormat(3).format(calDay.toDate());
        String title = getString(R.string.calendar_history_title) + " " + date;
        titleView.setText(title);
    }

    /**
     * Wraps around, so day 366 is followed by day 1.
     */
    private void nextDay() {
        dayValue++;
        if (dayValue > 366) {
            dayValue = 1;
        }
        reloadEntries();
    }

    /**
     * Reloads the current day after a sync completes.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("history_sync_finish".equals(intent.getAction())) {
                new HistoryLoadTask(HistoryListActivity.this).execute();
            }
        }
    };

    /**
     * Wraps around, so day 1 steps back to day 366.
     */
    private void previousDay() {
        dayValue--;
        if (dayValue < 1) {
            dayValue = 366;
        }
        reloadEntries();
    }

    /**
     * Must run after bindViews, since it attaches the adapter to listView.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        dayValue = intent.getIntExtra("day_value", 1);
        historyIndex = intent.getIntExtra("history_index", -1);
        adapter = new HistoryAdapter(this, historyIndex);
        listView.setAdapter(adapter);

        reloadEntries();
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        findViewById(R.id.back_button).setOnClickListener(view -> onBackPressed());
        listView = findViewById(R.id.list_view);
        findViewById(R.id.previous).setOnClickListener(view -> previousDay());
        findViewById(R.id.next).setOnClickListener(view -> nextDay());
        findViewById(R.id.menu_font).setOnClickListener(view -> showDatePicker());
    }

    private void showDatePicker() {
        CalendarDate date = CalendarUtils.dayOfYearToDate(dayValue);
        // 2000 is a leap year
        date.setYear(2000);
        DateWheelDialog dialog = new DateWheelDialog(this, false, false);
        dialog.show();
        // The wheel is positioned with animation turned off, then animation is turned back on for
        // the user's own scrolling.
        dialog.setWithAnimation(false);
        dialog.initDate(date.getYear(), date.getMonth(), date.getDay(), 0, false);
        dialog.setWithAnimation(true);
        dialog.setTitle(getString(R.string.calendar_set_date));
        dialog.setOKButton(getString(android.R.string.ok),
                new ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem>() {
                    @Override
                    public boolean callBack(View view, WheelItem item1, WheelItem item2, WheelItem item3, WheelItem item4,
                            WheelItem item5) {
                        // Reads the dialog through dateDialog, which the dismiss listener sets to
                        // null, so a press after dismissal changes nothing.
                        if (dateDialog == null) {
                            return false;
                        }
                        DateWheelDialog.ResultDate date = dateDialog.getSelectDate();
                        // The chosen month and day become the new day value, and the list reloads
                        // for that day.
                        dayValue = CalendarUtils.dayOfYear(date.month, date.day);
                        reloadEntries();
                        return false;
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dateDialog = null;
            }
        });
        dateDialog = dialog;
    }

    public static void start(Context context, int dayValue, int index) {
        Intent intent = new Intent(context, HistoryListActivity.class);
        intent.putExtra("day_value", dayValue);
        intent.putExtra("history_index", index);
        context.startActivity(intent);
    }

    /**
     * The title updates at once, while the entries appear only when the background task finishes.
     */
    private void reloadEntries() {
        updateTitle();

        new HistoryLoadTask(this).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarUtils.setNavigationBarDark(this, true);
        setContentView(R.layout.activity_history_list);
        bindViews();
        initFromIntent();
        registerSyncReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterSyncReceiver();

        // A picker that is still open when the activity is destroyed is closed here.
        DateWheelDialog dialog = dateDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.exit();
            dialog.dismiss();
            dateDialog = null;
        }
    }

    public void registerSyncReceiver() {
        IntentFilter itf = new IntentFilter("history_sync_finish");
        BroadcastHelper.getInstance(this).registerReceiver(syncReceiver, itf);
    }

    public void unregisterSyncReceiver() {
        BroadcastHelper.getInstance(this).unregisterReceiver(syncReceiver);
    }

    /**
     * Static, with a weak reference, so a pending query does not keep a destroyed activity alive.
     * If the activity is gone, both steps do nothing.
     */
    private static class HistoryLoadTask extends AsyncTask<Void, Void, ArrayList<HistoryItem>> {
        private final WeakReference<HistoryListActivity> activityRef;

        public HistoryLoadTask(HistoryListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<HistoryItem> doInBackground(Void... voids) {
            HistoryListActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            // dayValue is read when the background work runs, not when the task was created.
            return HistoryDao.getInstance(activity).findByDate(activity.dayValue);
        }

        @Override
        protected void onPostExecute(ArrayList<HistoryItem> entries) {
            HistoryListActivity activity = activityRef.get();
            if (entries != null && activity != null) {
                activity.adapter.setItems(entries);
            }
        }
    }
}
