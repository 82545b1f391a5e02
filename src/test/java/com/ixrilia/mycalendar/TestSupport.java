package com.ixrilia.mycalendar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixrilia.mycalendar.activity.CalendarMainActivity;
import com.ixrilia.mycalendar.netconfig.HistorySyncTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Runs the main looper, where AsyncTask results arrive, until done holds or 20 seconds have
     * passed; returns done's last value.
     */
    public static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /**
     * Starts the app as the launcher does and idles until its config check with the stub server
     * (config, 宜忌 and history) has finished.
     */
    public static CalendarMainActivity launch() {
        CalendarMainActivity activity = Robolectric.buildActivity(CalendarMainActivity.class).setup().get();
        SharedPreferences config = RuntimeEnvironment.getApplication()
                .getSharedPreferences("net_config_file", Context.MODE_PRIVATE);
        if (!idleUntil(() -> config.getInt("yiJi_local_version", 0) == 3
                && config.getInt("localHistoryListVersion", 0) == 2 && !HistorySyncTask.isRunning())) {
            throw new AssertionError("config sync with the stub server did not finish");
        }
        return activity;
    }
}
