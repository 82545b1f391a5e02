/*
 * Robolectric tests drive the calendar main activity through its month grid, footer labels,
 * swipes, week-start popup menu and tab bar. They check what the grid drew by capturing one
 * MonthView draw with MonthViewTest's Recorder. setUp marks privacy as agreed and stamps the
 * network config check as just run before start() builds the activity, so every test begins on
 * today's month with no fetch. tearDown resets the CalendarManager singleton, whose state outlives
 * a single test. Expected values are computed from the real current date, so the assertions hold
 * on any day the suite runs.
 */
package com.ixrilia.mycalendar.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.activity.CalendarMainActivity;
import com.ixrilia.mycalendar.calendar.CalendarManager;
import com.ixrilia.mycalendar.locale.LocaleResources;
import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.net.PreferenceStore;
import com.ixrilia.mycalendar.theme.ThemeManager;
import com.ixrilia.mycalendar.views.CalendarView;
import com.ixrilia.mycalendar.views.MonthView;
import com.ixrilia.mycalendar.views.MonthViewTest.Recorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    /**
     * Today's fields are read once per test instance; month is 1-based (Calendar.MONTH + 1) to
     * match the view's focus month and CalendarUtils.daysInMonth.
     */
    private final Calendar today = Calendar.getInstance();
    private final int year = today.get(Calendar.YEAR);
    private final int month = today.get(Calendar.MONTH) + 1;
    private final int day = today.get(Calendar.DAY_OF_MONTH);
    private CalendarMainActivity activity;
    private CalendarView calendarView;
    private MonthView monthView;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is stored before start() creates the activity
        // that reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("privacy_agree", true).commit();
        // The config check finds itself not due, so nothing is fetched.
        app.getSharedPreferences("net_config_file", Context.MODE_PRIVATE).edit()
                .putLong("last_time", System.currentTimeMillis()).commit();
        start();
    }

    @After
    public void tearDown() {
        // CalendarManager is a process-wide singleton. Without this reset, the Monday-first
        // setting made in moveInTimeAndToggleWeekStart would carry into later tests' header and
        // first-column checks.
        CalendarManager.getInstance().setMondayFirst(false);
        CalendarManager.getInstance().clearCache();
    }

    private void start() {
        // setup() runs create, start and resume. The idle that follows drains work posted to the
        // main looper, so the calendar has laid out before its children are looked up.
        activity = Robolectric.buildActivity(CalendarMainActivity.class).setup().get();
        idle();
        calendarView = activity.findViewById(R.id.calendar_view);
        // The code relies on CalendarView's child order: child 1 is the weekday header row read by
        // header(), and child 2 is the month grid.
        monthView = (MonthView) calendarView.getChildAt(2);
    }

    private static void idle() {
        // Robolectric's main looper runs posted work only when idled, so every interaction is
        // followed by this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> header() {
        LinearLayout row = (LinearLayout) calendarView.getChildAt(1);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++)
            labels.add(((TextView) row.getChildAt(i)).getText().toString());
        return labels;
    }

    /**
     * Sends a down event at (x1, y1) and an up event 100 ms later at (x2, y2), with no move events
     * between. Equal points make a tap, and points far apart in x make a horizontal swipe. The
     * final idle lets any work the handlers post finish before assertions run.
     */
    private static void touch(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** Cell index of the given day of the focused month, -1 when absent. */
    private static int indexOf(Recorder rec, int d, int color) {
        // Adjacent-month cells repeat day numbers but are drawn in the given color, so skipping
        // that color leaves only the focused month's cell. The first match in the key set's
        // iteration order is returned.
        for (int i : rec.days.keySet())
            if (rec.days.get(i).equals(String.valueOf(d)) && rec.dayColors.get(i) != color)
                return i;
        return -1;
    }

    private void assertFocus(int y, int m, int d) {
        // The three parts are compared as one "y-m-d" string, so a failure shows the whole date at
        // once.
        assertEquals(y + "-" + m + "-" + d, calendarView.getFocusYear() + "-" + calendarView.getFocusMonth()
                + "-" + calendarView.getFocusDay());
        // The title is built as year, 年, two-digit month, 月; for example, 2026 and 3 give
        // "2026年03月".
        assertEquals(String.format("%d年%02d月", y, m), text(R.id.cal_title));
    }

    /**
     * DAY_OF_WEEK is 1 for Sunday, so col counts 0–6 from Sunday. With Monday first, (col + 6) % 7
     * shifts it: Sunday 0 becomes 6 and Monday 1 becomes 0. The result is the grid index of the
     * 1st, because the first row starts at index 0.
     */
    private int firstColumn() {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        int col = c.get(Calendar.DAY_OF_WEEK) - 1;
        return PreferenceStore.getFirstDayIsMonday(activity) ? (col + 6) % 7 : col;
    }

    /** Today's month with today marked and selected, title and Sunday-first header. */
    @Test
    public void monthGridShowsTodaysMonth() {
        assertFocus(year, month, day);
        assertEquals(Arrays.asList(LocaleResources.getInstance().getSundayFirstLabels()), header());
        int disabled = ThemeManager.getInstance().getDisabledTextColor();
        Recorder rec = Recorder.draw(monthView);
        assertEquals(firstColumn(), indexOf(rec, 1, disabled));
        int todayIndex = indexOf(rec, day, disabled);
        // Exactly one cell has the today marker and exactly one is selected, and both are today's
        // cell.
        assertEquals(Arrays.asList(todayIndex), rec.todays);
        assertEquals(Arrays.asList(todayIndex), rec.selections);
        // The number of cells drawn in a color other than disabled must equal the month's length.
        // This proves no adjacent-month day is drawn as active and no day of this month is left
        // out.
        int inMonth = 0;
        for (int color : rec.dayColors.values())
            if (color != disabled)
                inMonth++;
        assertEquals(CalendarUtils.daysInMonth(year, month), inMonth);
        // Every drawn day has a lunar label, and none of them is empty.
        assertEquals(rec.days.size(), rec.lunars.size());
        assertFalse(rec.lunars.containsValue(""));
    }

    /** The footer shows today without a tap; a tap on another day updates everything. */
    @Test
    public void footerFollowsTappedDay() {
        CalendarDate now = new CalendarDate(year, month, day);
        // Before any tap, the footer button shows the today label and the left label carries
        // today's week of the year.
        assertEquals(activity.getString(R.string.details_today), text(R.id.cal_show_dialog));
        assertTrue(text(R.id.select_left_label).contains(
                activity.getString(R.string.week_of_year, CalendarUtils.getWeekOfYear(now))));
        assertTrue(text(R.id.select_right_label).startsWith(activity.getString(R.string.lunar_header_marker)));

        // tomorrow, or yesterday on the month's last day
        boolean last = day == CalendarUtils.daysInMonth(year, month);
        // The target stays inside the focused month, so the tap never lands on a disabled
        // adjacent-month cell. For example, on the 31st of a 31-day month the target is the 30th.
        CalendarDate target = now.addDays(last ? -1 : 1);
        Recorder rec = Recorder.draw(monthView);
        int i = indexOf(rec, target.getDay(), ThemeManager.getInstance().getDisabledTextColor());
        // Cell size assumes 7 columns and 6 rows. The centre of cell i lies in column i % 7 and
        // row i / 7; for example, i = 10 is column 3, row 1.
        float w = monthView.getWidth() / 7f, h = monthView.getHeight() / 6f;
        touch(monthView, (i % 7 + 0.5f) * w, (i / 7 + 0.5f) * h, (i % 7 + 0.5f) * w, (i / 7 + 0.5f) * h);

        assertFocus(target.getYear(), target.getMonth(), target.getDay());
        assertEquals(activity.getString(last ? R.string.details_yesterday : R.string.details_tomorrow),
                text(R.id.cal_show_dialog));
        assertTrue(text(R.id.select_left_label).contains(
                activity.getString(R.string.week_of_year, CalendarUtils.getWeekOfYear(target))));
    }

    /** Swipes change the month, the left title returns to today, the menu flips the week start. */
    @Test
    public void moveInTimeAndToggleWeekStart() {
        // Swipes run at mid-height across 60% of the grid's width, between the 20% and 80% marks.
        float w = monthView.getWidth(), y = monthView.getHeight() / 2f;
        CalendarDate next = new CalendarDate(year, month, 1);
        next.nextMonth();
        // A right-to-left swipe moves to the next month, and the focus day is clamped to that
        // month's length. For example, the 31st moving into a 30-day month becomes the 30th.
        touch(monthView, w * 0.8f, y, w * 0.2f, y);
        assertFocus(next.getYear(), next.getMonth(), Math.min(day, CalendarUtils.daysInMonth(next.getYear(), next.getMonth())));
        // The left-to-right swipe returns to the starting month. Only year and month are checked,
        // because the clamp may have lowered the day.
        touch(monthView, w * 0.2f, y, w * 0.8f, y);
        assertEquals(year + "-" + month, calendarView.getFocusYear() + "-" + calendarView.getFocusMonth());

        // The first click jumps back to today. A second click while already on today shows a toast
        // instead.
        activity.findViewById(R.id.cal_show_dialog).performClick();
        assertFocus(year, month, day);
        assertEquals(activity.getString(R.string.details_today), text(R.id.cal_show_dialog));
        activity.findViewById(R.id.cal_show_dialog).performClick();
        assertEquals(activity.getString(R.string.already_today), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.cal_right_title).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The test calls the popup's listener directly with the item whose id is 2, the item that
        // switches the week start.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        assertTrue(PreferenceStore.getFirstDayIsMonday(activity));
        assertEquals(Arrays.asList(LocaleResources.getInstance().getMondayFirstLabels()), header());
        int disabled = ThemeManager.getInstance().getDisabledTextColor();
        assertEquals(firstColumn(), indexOf(Recorder.draw(monthView), 1, disabled));

        // still Monday first after a restart
        start();
        assertEquals(Arrays.asList(LocaleResources.getInstance().getMondayFirstLabels()), header());
        assertEquals(firstColumn(), indexOf(Recorder.draw(monthView), 1, disabled));
    }

    /** Tabs switch by tap and by a left swipe, each fragment added once. */
    @Test
    public void tabsKeepTheirFragments() {
        // The fragment held in main_content at launch is the month tab's.
        Fragment month = activity.getFragmentManager().findFragmentById(R.id.main_content);
        activity.findViewById(R.id.tab_history).performClick();
        idle();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        // The history tab adds a second fragment and hides the month fragment rather than removing
        // it.
        assertEquals(2, fragments.size());
        Fragment tools = fragments.get(1);
        assertTrue(month.isHidden());
        assertFalse(tools.isHidden());

        activity.findViewById(R.id.tab_month).performClick();
        idle();
        assertFalse(month.isHidden());
        assertTrue(tools.isHidden());

        // a left swipe below the grid
        View root = month.getView();
        // The swipe goes from 80% to 10% of the root view's width, 5 px above its bottom edge, and
        // reaches the fragment's root view rather than the grid's month swipe.
        float y = root.getHeight() - 5;
        touch(root, root.getWidth() * 0.8f, y, root.getWidth() * 0.1f, y);
        assertTrue(month.isHidden());
        assertFalse(tools.isHidden());
        // The list still holds exactly these two fragments in this order, so the swipe reused the
        // tools fragment instead of adding another.
        assertEquals(Arrays.asList(month, tools), activity.getFragmentManager().getFragments());
    }
}
