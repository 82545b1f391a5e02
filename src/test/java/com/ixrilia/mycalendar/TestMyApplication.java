package com.ixrilia.mycalendar;

import com.ixrilia.mycalendar.calendar.CalendarManager;
import com.ixrilia.mycalendar.db.HistoryDao;
import com.ixrilia.mycalendar.db.YijiDao;
import com.ixrilia.mycalendar.model.HolidayManager;
import com.ixrilia.mycalendar.net.BroadcastHelper;
import com.ixrilia.mycalendar.netconfig.HistorySyncTask;
import com.ixrilia.mycalendar.netconfig.NetConfig;
import com.ixrilia.mycalendar.netconfig.YiJiSync;

import java.lang.reflect.Field;

/**
 * Robolectric creates this in place of MyApplication for every test. The app keeps process-wide
 * state in statics, which outlive a test in Robolectric's shared sandbox: they are reset first, so
 * that each test starts as a fresh process does.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        setStatic(NetConfig.class, "fetchInProgress", false);
        setStatic(HistorySyncTask.class, "running", false);
        setStatic(YiJiSync.class, "syncing", false);
        setStatic(YijiDao.class, "instance", null);
        setStatic(HistoryDao.class, "instance", null);
        setStatic(BroadcastHelper.class, "instance", null);
        super.onCreate();
        CalendarManager.getInstance().clearCache();
        HolidayManager.load();
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
