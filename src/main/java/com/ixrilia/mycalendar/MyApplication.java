/*
 * Runs once per process start: keeps a static reference to the application, stores the
 * first-launch time, gives each non-main process its own WebView data directory on Android 9+, and
 * schedules the sync job on Android 7+.
 */
package com.ixrilia.mycalendar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;

import com.ixrilia.mycalendar.controller.SyncJobService;

public class MyApplication extends Application {
    /**
     * Set only in onCreate, so getInstance returns null before the application is created.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 获取APP第一次启动的时间
     */
    public static long getFirstEntryTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("my_pref", MODE_PRIVATE);
        long launchTime = prefs.getLong("first_entry_time", 0L);
        // Zero means no time is stored yet, so the first call stores the current time and every
        // later call returns that same value.
        if (launchTime == 0L) {
            launchTime = System.currentTimeMillis();
            prefs.edit().putLong("first_entry_time", launchTime).apply();
        }
        return launchTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        //记录首次启动时间
        getFirstEntryTime(this);

        configureWebViewDataDirectory();

        //调度同步任务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SyncJobService.scheduleSyncJob(this);
        }
    }

    // 适配Android 9+应用内非主进程打开Web展示的情况，需要为该进程配置独立的WebView数据目录
    private void configureWebViewDataDirectory() {
        // Android P之后版本才需要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = getPackageName();
            // 非主进程才需要通过进程名配置新的路径
            if (!packageName.equals(processName)) {
                // Must run before any WebView is used in this process, since processes cannot
                // share one WebView data directory.
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
