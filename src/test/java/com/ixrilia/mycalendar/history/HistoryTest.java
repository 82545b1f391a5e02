/*
 * Tests the history feature end to end. HistoryDao rows are either inserted directly or synced
 * from the stub server, then checked through the list and detail activities, the main screen's
 * footer row, and SyncJobService's daily notification. Detail texts are cached as files at
 * CalendarUtils.getDetailsFilePath, and tests write those files or check that they exist to see
 * which caches a sync removed. Day values are day-of-year numbers on a 366-day count. For example,
 * 351 is December 16 (335 days through November plus 16), 366 is December 31, and 100 is April 9.
 * Asynchronous results are awaited through TestSupport.idleUntil.
 */
package com.ixrilia.mycalendar.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.TestSupport;
import com.ixrilia.mycalendar.activity.CalendarMainActivity;
import com.ixrilia.mycalendar.activity.HistoryDetailActivity;
import com.ixrilia.mycalendar.activity.HistoryListActivity;
import com.ixrilia.mycalendar.controller.SyncJobService;
import com.ixrilia.mycalendar.db.HistoryDao;
import com.ixrilia.mycalendar.db.HistoryItem;
import com.ixrilia.mycalendar.net.BroadcastHelper;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.netconfig.HistorySyncTask;
import com.ixrilia.mycalendar.netconfig.HttpFetchTask;
import com.ixrilia.mycalendar.netconfig.NetConfig;
import com.ixrilia.mycalendar.views.CalendarView;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.DateWheelDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** The history list, detail, sync and notification; fetching tests run with stubs/with-stub.sh. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private Application app;
    private HistoryDao dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = HistoryDao.getInstance(app);
        // HistoryDetailActivity keeps its entries in static state, so it is emptied here to stop
        // one test's entries from reaching the next.
        HistoryDetailActivity.setEntries(new ArrayList<>());
    }

    private static void await(BooleanSupplier done) {
        // The test fails if idleUntil reports that the condition never came true.
        assertTrue(TestSupport.idleUntil(done));
    }

    /**
     * Always adds a history row. It adds a prompt row for the same item only when prompt is true,
     * since the footer and notifications read prompts. The item is returned so tests can compare
     * against it.
     */
    private HistoryItem insert(int day, int index, int year, String text, boolean prompt) {
        HistoryItem item = new HistoryItem();
        item.setDateValue(day);
        item.setHistoryIndex(index);
        item.setYearValue(year);
        item.setDescription(text);
        dao.insertHistory(item);
        if (prompt) {
            dao.insertPrompt(item);
        }
        return item;
    }

    private File detailFile(int index) {
        File f = new File(CalendarUtils.getDetailsFilePath(app, index));
        // Parent directories are created so FileWriter can create the file; a plain exists() check
        // needs no directory.
        f.getParentFile().mkdirs();
        return f;
    }

    private void writeDetail(int index, String text) throws Exception {
        try (FileWriter w = new FileWriter(detailFile(index))) {
            w.write(text);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Stub: the app's start syncs history; the broadcast refreshes the footer's history row. */
    @Test
    public void historySyncFromAppStart() throws Exception {
        // Old caches are seeded for three indexes, so the test can see which ones the sync
        // deletes.
        for (int index : new int[]{1001, 1004, 1005}) writeDetail(index, "old");
        CalendarMainActivity main = TestSupport.launch();
        ((CalendarView) main.findViewById(R.id.calendar_view)).setDate(2026, 12, 16);
        View row = main.findViewById(R.id.history_details);
        // Waits for two things: the row to be tagged with an item, and index 1004's cache to be
        // deleted, which marks the end of the history sync.
        await(() -> row.getTag() instanceof HistoryItem && !detailFile(1004).exists());

        HistoryItem shown = (HistoryItem) row.getTag();
        assertEquals(1003, shown.getHistoryIndex());
        // The summary is built as year 年, month 月, day 日 followed by the description.
        assertEquals("1773年12月16日波士顿倾茶事件", text(row, R.id.history_summary));
        SharedPreferences prefs = app.getSharedPreferences("net_config_file", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("localHistoryListVersion", 0));
        assertEquals(2, prefs.getInt("localHistoryPromptVersion", 0));
        // update_list2 names 1001-1004 with versions 1 and 2, both at least the old local 0
        assertFalse(detailFile(1001).exists());
        // Index 1005 is not named in the update list, so its cache survives.
        assertTrue(detailFile(1005).exists());
        // "1001 -45 1 儒略历 开始施行": the words after the third field are joined; the short
        // lines "1010 2000 351" and "350" were skipped, and the lines after them read
        assertEquals(2, dao.findByDate(351).size());
        HistoryItem first = dao.findByDate(1).get(0);
        assertEquals(-45, first.getYearValue());
        assertEquals("儒略历开始施行", first.getDescription());

        // Clicking the row opens the history list with the row item's day and index as extras.
        row.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(351, started.getIntExtra("day_value", 0));
        assertEquals(1003, started.getIntExtra("history_index", 0));
    }

    /** The day's list with the entry highlighted, 公元前 years, picker, wrapping, sync reload. */
    @Test
    public void historyList() throws Exception {
        // Day 351 gets two entries, and only index 1003 has a prompt.
        insert(351, 1003, 1773, "波士顿倾茶事件", true);
        insert(351, 1004, 1971, "孟加拉国独立", false);
        insert(366, 1009, -221, "秦统一六国", false);
        insert(1, 1001, -45, "儒略历开始施行", false);
        HistoryListActivity list = Robolectric.buildActivity(HistoryListActivity.class,
                new Intent(app, HistoryListActivity.class).putExtra("day_value", 351).putExtra("history_index", 1003))
                .setup().get();
        ListView lv = list.findViewById(R.id.list_view);
        // The adapter fills asynchronously, so the test waits for the row count rather than
        // reading it at once.
        await(() -> lv.getAdapter().getCount() == 2);
        assertEquals("历史上的今天 12月16日", text(list, R.id.title));
        View hit = lv.getAdapter().getView(0, null, lv);
        View other = lv.getAdapter().getView(1, null, lv);
        assertEquals("1773", text(hit, R.id.day));
        assertEquals("孟加拉国独立", text(other, R.id.description));
        // The row whose index matches the history_index extra (1003) is drawn with white
        // description text, and the other row is not.
        int white = list.getColor(R.color.white);
        assertEquals(white, ((TextView) hit.findViewById(R.id.description)).getCurrentTextColor());
        assertFalse(white == ((TextView) other.findViewById(R.id.description)).getCurrentTextColor());

        list.findViewById(R.id.menu_font).performClick();
        DateWheelDialog dialog = (DateWheelDialog) ShadowDialog.getLatestDialog();
        // Choosing December 31 loads day 366, which holds only the entry with year -221. That year
        // is shown with the 公元前 prefix as "公元前221".
        dialog.initDate(2000, 12, 31, 0, false);
        dialog.findViewById(R.id.wheel_id_title_bar_ok).performClick();
        await(() -> lv.getAdapter().getCount() == 1);
        assertEquals("历史上的今天 12月31日", text(list, R.id.title));
        assertEquals("公元前221", text(lv.getAdapter().getView(0, null, lv), R.id.day));

        // Next from day 366 wraps to day 1 (01月01日), and previous wraps back to 366.
        list.findViewById(R.id.next).performClick();
        await(() -> "儒略历开始施行".equals(((HistoryItem) lv.getAdapter().getItem(0)).getDescription()));
        assertEquals("历史上的今天 01月01日", text(list, R.id.title));
        list.findViewById(R.id.previous).performClick();
        await(() -> ((HistoryItem) lv.getAdapter().getItem(0)).getYearValue() == -221);

        // A row inserted behind the list's back appears only after the history_sync_finish
        // broadcast makes the list query again.
        insert(366, 1010, 1999, "澳门回归", false);
        BroadcastHelper.getInstance(app).sendBroadcast(new Intent("history_sync_finish"));
        await(() -> lv.getAdapter().getCount() == 2);
    }

    /** Stub: detail text fetched once then read from the cache, no-data message, ends, font size. */
    @Test
    public void historyDetail() throws Exception {
        // The stub serves no detail for index 1099, so the last entry ends in the no-data message.
        insert(351, 1003, 1773, "波士顿倾茶事件", false);
        insert(351, 1004, 1971, "孟加拉国独立", false);
        insert(351, 1099, 2000, "无详情", false);
        HistoryListActivity list = Robolectric.buildActivity(HistoryListActivity.class,
                new Intent(app, HistoryListActivity.class).putExtra("day_value", 351)).setup().get();
        ListView lv = list.findViewById(R.id.list_view);
        await(() -> lv.getAdapter().getCount() == 3);
        // Clicking the first row starts the detail activity. The captured intent is then used to
        // build that activity by hand, and to build it again later.
        lv.getAdapter().getView(0, null, lv).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, open).setup().get();
        TextView content = detail.findViewById(R.id.message);
        View progress = detail.findViewById(R.id.progress_bar);
        View prev = detail.findViewById(R.id.previous);
        View next = detail.findViewById(R.id.next);
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals("波士顿倾茶事件", text(detail, R.id.title));
        // The displayed text equals the cache file for index 1003, so the fetched text was saved
        // under that index's path.
        assertEquals(new String(Files.readAllBytes(detailFile(1003).toPath()), "UTF-8"), content.getText().toString());
        // On the first entry previous is disabled; on the last entry next is disabled.
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        // The progress bar shows as soon as next is clicked, before the fetch completes.
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() == View.GONE);
        next.performClick();
        await(() -> progress.getVisibility() == View.GONE);
        TextView empty = detail.findViewById(R.id.empty_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无数据", empty.getText().toString());
        assertFalse(next.isEnabled());
        assertTrue(prev.isEnabled());

        detail.findViewById(R.id.menu_font).performClick();
        // Menu item 3 picks entry 3 of font_sizes. The expected pixel size is that value
        // multiplied by scaledDensity.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(3, 0);
        float large = app.getResources().getIntArray(R.array.font_sizes)[3]
                * app.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(large, content.getTextSize(), 0.01f);

        // Overwriting the cache and reopening shows "缓存", so the second open reads the file
        // instead of fetching. The larger font size also carries over to the new activity.
        writeDetail(1003, "缓存");
        HistoryDetailActivity again = Robolectric.buildActivity(HistoryDetailActivity.class, open).setup().get();
        TextView content2 = again.findViewById(R.id.message);
        await(() -> "缓存".equals(content2.getText().toString()));
        assertEquals(large, content2.getTextSize(), 0.01f);
    }

    /** Stub: a due job syncs and posts today's entry once; a job not due returns false. */
    @Test
    public void syncJobNotifiesOncePerDay() throws Exception {
        Calendar now = Calendar.getInstance();
        // dayOfYear takes a 1-based month and the day, giving the same numbering the stored items
        // use.
        int today = CalendarUtils.dayOfYear(now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        HistoryItem item = insert(today, 4242, 1912, "今日条目", true);
        // the history tables are current, so the sync keeps the entry above
        app.getSharedPreferences("net_config_file", Context.MODE_PRIVATE).edit()
                .putInt("localHistoryListVersion", 2).putInt("localHistoryPromptVersion", 2).commit();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        SyncJobService service = Robolectric.setupService(SyncJobService.class);
        // an earlier day's notification left its pending intent behind
        PendingIntent.getActivity(app, 0, new Intent(app, HistoryListActivity.class).putExtra("day_value", today + 1),
                SyncJobService.getPendingIntentFlags());

        // The due job returns true, because its work goes on asynchronously.
        assertTrue(service.onStartJob(null));
        await(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("万年历, 历史上的今天", shadowOf(n).getContentTitle().toString());
        assertEquals(item.getSummary(), shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HistoryListActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(today, tap.getIntExtra("day_value", 0));
        assertEquals(4242, tap.getIntExtra("history_index", 0));
        assertTrue(app.getSharedPreferences("net_config_file", Context.MODE_PRIVATE).getLong("last_time", 0) > 0);

        // Run again at once, the job is not due and returns false without posting anything.
        assertFalse(service.onStartJob(null));
        nm.cancelAll();
        // Clearing the notifications and zeroing pref_key_last_sync makes the job due again, and
        // any repost would be counted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("pref_key_last_sync", 0).commit();
        // a due run after today's notification posts nothing and still ends the job
        SyncJobService again = Robolectric.setupService(SyncJobService.class);
        assertTrue(again.onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
        assertTrue(shadowOf(again).getIsJobFinished());
    }

    /** update_list2 (stub): only lines whose version is at least the old local version delete caches. */
    @Test
    public void updateListVersionRule() throws Exception {
        // Caches for indexes 1001–1004 exist before the sync.
        for (int index = 1001; index <= 1004; index++) writeDetail(index, "old");
        // Server version 3 above local version 2 makes the sync fetch update_list2. Each line's
        // version is then compared with the old local version, 2.
        app.getSharedPreferences("net_config_file", Context.MODE_PRIVATE).edit()
                .putInt("historyListVersion", 3).putInt("localHistoryListVersion", 2).commit();
        // A one-element array lets the anonymous listener set a flag the lambda below reads.
        boolean[] done = new boolean[1];
        // The task is driven directly, without the main activity, and completion is observed
        // through the listener.
        HistorySyncTask task = new HistorySyncTask(new NetConfig(app));
        task.setListener(new HttpFetchTask.EmptyListener() {
            @Override
            public void onComplete(int code) {
                done[0] = true;
            }
        });
        task.start();
        await(() -> done[0]);
        // "1 1001 1002" is older than local version 2; "2 1003 1004" is not
        assertTrue(detailFile(1001).exists() && detailFile(1002).exists());
        assertFalse(detailFile(1003).exists() || detailFile(1004).exists());
    }

    /** The prompt view takes year and text from the history row of the same index. */
    @Test
    public void promptViewJoinsHistoryRow() {
        insert(351, 1003, 1773, "波士顿倾茶事件", true);
        // This prompt has no history row with index 9999, so a join with the history table has
        // nothing to match it to.
        HistoryItem orphan = new HistoryItem();
        orphan.setDateValue(100);
        orphan.setHistoryIndex(9999);
        dao.insertPrompt(orphan);
        // Month 12, day 16 maps to day 351. The prompt found there takes its year and description
        // from the history row with the same index.
        HistoryItem p = dao.findPrompt(12, 16);
        assertEquals(1773, p.getYearValue());
        assertEquals("波士顿倾茶事件", p.getDescription());
        // April 9 is day 100, the orphan prompt's day; with no matching history row the lookup
        // returns null.
        assertNull(dao.findPrompt(4, 9));
    }
}
