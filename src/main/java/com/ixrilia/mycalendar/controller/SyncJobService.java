/*
 * Runs a periodic background job that refreshes remote configuration and then posts at most one
 * history notification per day. scheduleSyncJob registers the job. onStartJob skips the run unless
 * more than 12 hours have passed since the stored sync time; otherwise it keeps the JobParameters
 * and calls startSync. startSync fetches configs, records the sync time and hands over to
 * notifyHistoryIfNeeded, which loads today's entry and notifies. Every path that starts work ends
 * in jobFinished with the stored parameters, and the last sync time and last notify date live in
 * default shared preferences.
 */
package com.ixrilia.mycalendar.controller;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.activity.HistoryListActivity;
import com.ixrilia.mycalendar.db.DayLoadTask;
import com.ixrilia.mycalendar.db.HistoryItem;
import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.netconfig.HistorySyncTask;
import com.ixrilia.mycalendar.netconfig.HttpFetchTask;
import com.ixrilia.mycalendar.netconfig.NetConfig;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SyncJobService extends JobService {

    /**
     * Set in onStartJob only when work starts, and read by every jobFinished call, which may run
     * from a callback long after onStartJob has returned.
     */
    private JobParameters   jobParams;

    /**
     * 检查是否需要发送今日的历史通知
     */
    private void notifyHistoryIfNeeded() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added to get the one-based month CalendarDate
        // expects.
        CalendarDate today = new CalendarDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        // Compares formatted strings with the stored last notify date; an empty stored value, as
        // on the first run, never matches, so the day is loaded.
        if (isNotifyDateChanged(today)) {
            DayLoadTask loader= new DayLoadTask(
                    this, today,  dayInfo -> {
                if (dayInfo != null) {
                    if (dayInfo.getHistory() != null) {
                        showHistoryNotification(dayInfo.getHistory());

                        Log.i("SyncJobService", "notifiHistory, date:" + dayInfo.getDate()
                                + ", historyIndex:" + dayInfo.getHistory().getHistoryIndex());
                        // The date is stored only after a notification is shown, so a day whose
                        // entry has no history is tried again on the next due run.
                        saveLastNotifyDate(today);
                    }

                }
                // Runs whether or not anything was shown, ending the work onStartJob reported as
                // still running; false asks the scheduler for no retry.
                jobFinished(jobParams, false);
            });
            loader.execute();
        } else {
            jobFinished(jobParams, false);
        }
    }

    private String getLastNotifyDate() {
        final SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        return mSharedPreferences.getString("pref_key_last_notify_date", "");
    }

    private long getLastSyncTime() {
        final SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Defaults to 0 when nothing is stored, so the very first run is always due.
        return mSharedPreferences.getLong("pref_key_last_sync", 0);
    }

    //Android M 及以上使用 FLAG_IMMUTABLE
    public static int getPendingIntentFlags() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = 0;
        }
        return flags;
    }

    private boolean isNotifyDateChanged(CalendarDate today) {
        return !CalendarUtils.getDateFormat(1).format(today.toDate()).equals(getLastNotifyDate());
    }

    private boolean isSyncDue() {
        long millisPerHour = 1000 * 3600;
        // Due after more than 43,200,000 ms; e.g. 11 hours since the last sync gives false, 13
        // hours gives true. The absolute value makes a stored time in the future, as after a clock
        // change, count by its distance too.
        return Math.abs(System.currentTimeMillis() - getLastSyncTime()) > 12 * millisPerHour;
    }

    private void showHistoryNotification(HistoryItem history) {
        NotificationManager nm = (NotificationManager)(getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("update_notify",
                    "history", NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(this, channel.getId());
        } else {
            builder = new Notification.Builder(this);
        }
        Intent intent = new Intent(this, HistoryListActivity.class);
        intent.putExtra("day_value", history.getDateValue());
        intent.putExtra("history_index", history.getHistoryIndex());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT puts today's extras into a pending intent left from an earlier day.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                getPendingIntentFlags() | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_history_black_24dp);
        builder.setContentTitle(getString(R.string.app_name)+", "+getString(R.string.title_activity_history_list));
        builder.setContentText(history.getSummary());
        builder.setContentIntent(contentIntent);
        // The fixed id 101 makes each new history notification replace the previous one instead of
        // stacking.
        nm.notify(101, builder.build());
    }

    public static void scheduleSyncJob(Context context) {
        // Sets the job timer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context = context.getApplicationContext();
            final JobScheduler scheduler = (JobScheduler)context.getSystemService(JOB_SCHEDULER_SERVICE);
            if (scheduler == null) {
                return;
            }
            // Job id 1001 identifies this job; scheduling again with the same id replaces the
            // pending job rather than adding a second one.
            final JobInfo.Builder builder = new JobInfo.Builder(1001,
                    new ComponentName(context, SyncJobService.class));
            builder.setPersisted(true);
            // The 12-hour period matches the threshold in isSyncDue, so a run arriving sooner
            // after a sync is skipped there.
            builder.setPeriodic(12 * 3600 * 1000);  //每12小时
            final JobInfo myJobInfo = builder.build();

            // Any exception from schedule is printed and swallowed, leaving the job unscheduled
            // without failing the caller.
            try {
                scheduler.schedule(myJobInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveLastNotifyDate(CalendarDate date) {
        final SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("pref_key_last_notify_date",
                CalendarUtils.getDateFormat(1).format(date.toDate()));
        editor.apply();
    }

    private void saveLastSyncTime() {
        final SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("pref_key_last_sync", System.currentTimeMillis());
        editor.apply();
    }

    private void startSync() {
        NetConfig config = new NetConfig(this);

        // When a history sync is already running, the job ends at once without fetching anything.
        if (!HistorySyncTask.isRunning()) {
            //先同步配置
            config.fetchConfigs(new HttpFetchTask.EmptyListener() {
                @Override
                public void onComplete(int code) {
                    Log.i("SyncJobService", "Sync data finished.");
                    // Saved in the completion callback whatever the result code, so a failed fetch
                    // also postpones the next attempt by 12 hours.
                    saveLastSyncTime();

                    notifyHistoryIfNeeded();

                }
            });
        } else {
            jobFinished(jobParams, false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (isSyncDue()) {
            jobParams = params;
            startSync();
            // true tells the scheduler the work continues in callbacks until jobFinished is
            // called.
            return true;
        } else {
            Log.i("SyncJobService", "Need not to sync.");
            return false;   //no work running
        }
    }

    /**
     * Returning false means a stopped run is not retried; the periodic schedule itself remains.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        //do not reschedule
        return false;
    }
}
