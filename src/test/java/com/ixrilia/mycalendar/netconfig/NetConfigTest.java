/*
 * Tests the network config check, HolidayManager's reading of the stored holiday string, and the
 * yiji sync, against the stub server. The check writes its results into the "net_config_file"
 * preferences: the interval, holiday and deferred-workday strings, version numbers and the last
 * check time. Later checks within the interval, or while one is in flight, fetch nothing.
 * startAndSync records the privacy agreement and launches the main activity, whose start runs the
 * config check and the syncs it triggers.
 */
package com.ixrilia.mycalendar.netconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.TestSupport;
import com.ixrilia.mycalendar.activity.CalendarMainActivity;
import com.ixrilia.mycalendar.db.YijiDao;
import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.model.HolidayManager;
import com.ixrilia.mycalendar.views.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Runs against the config server stub (stubs/), which serves stubs/data. */
@RunWith(RobolectricTestRunner.class)
public class NetConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("net_config_file", Context.MODE_PRIVATE);

    private CalendarMainActivity startAndSync() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("privacy_agree", true).apply();
        return TestSupport.launch();
    }

    @Test
    public void configCheckFromTheStartStoresTheServerConfig() {
        startAndSync();
        // The interval is stored in milliseconds: 86400000 is 24 hours.
        assertEquals(86400000L, prefs.getLong("dur", 0));
        // A holiday entry is name:start date:day count, so 元旦 from 2027-1-1 for 3 days makes
        // January 2 a holiday. The deferred string lists dates that count as workdays, such as
        // 2027-2-20.
        assertTrue(prefs.getString("holiday", "").contains("元旦:2027-1-1:3"));
        assertEquals("2026-1-4;2026-2-14;2026-2-28;2026-5-9;2026-9-20;2026-10-10;2027-2-20", prefs.getString("deferred", ""));
        assertEquals(2, prefs.getInt("historyPromptVersion", 0));
        assertTrue(prefs.getLong("last_time", 0) > 0);
        HolidayManager holidays = HolidayManager.getInstance();
        assertTrue(holidays.isHoliday(new CalendarDate(2027, 1, 2)));
        assertTrue(holidays.isWorkday(new CalendarDate(2027, 2, 20)));
        // December 16, 2026 lies before 元旦's span, and findHoliday returns that holiday for it.
        assertEquals("元旦", holidays.findHoliday(new CalendarDate(2026, 12, 16)).getName());
    }

    @Test
    public void holidaysSkipMalformedEntriesAndSpanWholeDaysAcrossDaylightSaving() {
        TimeZone saved = TimeZone.getDefault();
        // New York leaves daylight saving on 2026-11-01
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // The string holds an empty entry between ";;", a day count with a leading space, and
            // the non-numeric count "七". The checks show " 3" still gives January 3 and 七 drops 春节
            // entirely. 国庆节 from October 31 for 3 days still covers November 2 across the 25-hour
            // November 1.
            prefs.edit().putString("holiday", "国庆节:2026-10-31:3;;元旦:2027-1-1: 3;春节:2027-2-6:七").commit();
            HolidayManager.load();
            HolidayManager holidays = HolidayManager.getInstance();
            assertTrue(holidays.isHoliday(new CalendarDate(2026, 11, 2)));
            assertTrue(holidays.isHoliday(new CalendarDate(2027, 1, 3)));
            assertFalse(holidays.isHoliday(new CalendarDate(2027, 2, 6)));
            assertEquals("元旦", holidays.findHoliday(new CalendarDate(2026, 12, 16)).getName());
        } finally {
            // The default time zone is process-wide, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void aSecondCheckWithinTheIntervalOrDuringAFetchFetchesNothing() {
        // The list records each completion code, so the number of answers can be counted.
        List<Integer> codes = new ArrayList<>();
        HttpFetchTask.EmptyListener listener = new HttpFetchTask.EmptyListener() {
            @Override
            public void onComplete(int code) {
                codes.add(code);
            }
        };
        new NetConfig(app).fetchConfigs(listener);
        new NetConfig(app).fetchConfigs(listener);
        // the second call found the first in flight and answered at once
        assertEquals(1, codes.size());
        // The first call finishes later, after the looper runs its fetch.
        assertTrue(TestSupport.idleUntil(() -> codes.size() == 2));
        long checked = prefs.getLong("last_time", 0);
        assertTrue(checked > 0);

        // A third check right after the first one completed falls within the stored interval. It
        // answers at once and leaves last_time unchanged.
        new NetConfig(app).fetchConfigs(listener);
        assertEquals(3, codes.size());
        assertEquals(checked, prefs.getLong("last_time", 0));
    }

    @Test
    public void yijiSyncInsertsNewerRecordsOnceAndTheFooterShowsThem() throws Exception {
        CalendarMainActivity activity = startAndSync();
        YijiDao dao = YijiDao.getInstance(app);
        int count = dao.queryList(null, null).size();
        // 62 records are in the table after the first sync from the stub.
        assertEquals(62, count);

        CalendarView calendarView = activity.findViewById(R.id.calendar_view);
        TextView yiji = activity.findViewById(R.id.select_festival);
        // December 20, 2026 has a record that starts with 宜 and 求医 and also contains 忌. March 1,
        // 2027 has no record, so the row hides.
        calendarView.setDate(2026, 12, 20);
        TestSupport.idleUntil(() -> yiji.getVisibility() == View.VISIBLE);
        assertTrue(yiji.getText().toString(), yiji.getText().toString().startsWith(app.getString(R.string.yi) + "求医"));
        assertTrue(yiji.getText().toString().contains(app.getString(R.string.ji)));
        calendarView.setDate(2027, 3, 1);
        assertTrue(TestSupport.idleUntil(() -> yiji.getVisibility() == View.GONE));

        // Resetting the local version to 0 makes the next sync fetch the records again.
        prefs.edit().putInt("yiJi_local_version", 0).apply();
        // a fetch that fails (the server's certificate refused) leaves the next sync free to fetch
        AtomicBoolean refused = new AtomicBoolean();
        // This TLS context's trust manager rejects every server certificate and records that it
        // was consulted, so the fetch fails during the handshake.
        SSLContext refusing = SSLContext.getInstance("TLS");
        refusing.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                refused.set(true);
                throw new CertificateException("refused");
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        // The default socket factory is process-wide, so it is saved and restored in finally.
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(refusing.getSocketFactory());
        try {
            new YiJiSync(new NetConfig(app)).sync();
            assertTrue(TestSupport.idleUntil(refused::get));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        // Sync is called again on each poll until the local version reaches 3. This only succeeds
        // if the failed fetch left the sync free to run.
        assertTrue(TestSupport.idleUntil(() -> {
            new YiJiSync(new NetConfig(app)).sync();
            return prefs.getInt("yiJi_local_version", 0) == 3;
        }));
        // The count is unchanged, so records fetched again are not inserted twice.
        assertEquals(count, dao.queryList(null, null).size());
    }

    @Test
    public void aYijiLineWithAnotherFieldCountIsNotStored() throws Exception {
        // parseRecord is private, so it is reached by reflection.
        java.lang.reflect.Method parse = YiJiSync.class.getDeclaredMethod("parseRecord", String.class);
        parse.setAccessible(true);
        YiJiSync sync = new YiJiSync(new NetConfig(app));
        com.ixrilia.mycalendar.db.YijiItem item = (com.ixrilia.mycalendar.db.YijiItem) parse.invoke(sync, "20261220;宜祭祀");
        // With two fields the parsed item has date 0, which keeps it from being stored. With three
        // fields the surrounding spaces are trimmed from 忌动土.
        assertEquals(0, item.getDateAsInt());
        item = (com.ixrilia.mycalendar.db.YijiItem) parse.invoke(sync, "20261220;宜祭祀; 忌动土 ");
        assertEquals(20261220, item.getDateAsInt());
        assertEquals("忌动土", item.getJi());
    }
}
