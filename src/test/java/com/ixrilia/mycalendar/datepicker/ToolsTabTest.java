/*
 * Drives the tools tab inside CalendarMainActivity: the single-date conversion panel, the
 * date-range difference panel, the day-offset panel and the agreement link, plus
 * CalendarUtils.dateDifference on its own. Each test seeds the stored input dates in the default
 * SharedPreferences before launching. launch switches to tab 1, and the panels read those values
 * back. pick and pickToday operate the DateWheelDialog from a row, and results are read from the
 * panel's TextViews. at and cal build times in the default zone set in setUp, with the fields
 * cleared so minutes, seconds and milliseconds are zero.
 */
package com.ixrilia.mycalendar.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.TestSupport;
import com.ixrilia.mycalendar.activity.CalendarMainActivity;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.DateWheelDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The tools tab (TabsFragment) and its three panels, driven inside CalendarMainActivity. Run with
 * the config server stub up (TestSupport.launch waits for its sync).
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTabTest {
    /**
     * TimeZone.setDefault is JVM-wide, so the zone is restored in tearDown; otherwise it would
     * carry into later tests.
     */
    private TimeZone savedZone;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // A fixed zone keeps the dates and hours these cases expect the same on every machine.
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, before launch reads it. With privacy agreed no privacy
        // dialog opens, so ShadowDialog.getLatestDialog returns the picker.
        prefs.edit().putBoolean("privacy_agree", true).commit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void singleDatePanelConvertsAndStoresLunarPick() {
        prefs.edit().putLong("convert_input_date", at(2026, 12, 16, 10)).commit();
        CalendarMainActivity activity = launch();
        // The tab strip is the first child of the tabs container; it holds three tabs, the first
        // is selected, and only its panel is visible.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.date_fragment_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        View panel = activity.findViewById(R.id.single_date_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.date_range_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.day_offset_panel).getVisibility());

        assertEquals("2026年12月16日10点", text(panel, R.id.first_text));
        // The lunar day for 2026-12-16 is 初八, as in LunarCalendarTest for the same day.
        assertTrue(text(panel, R.id.convert_result2).contains("初八\n丙午(马)年 庚子月 甲子日 己巳时"));
        assertEquals("丙午 庚子 甲子 己巳", text(panel, R.id.convert_result3));
        // The expected text ends with a space after the fourth pair.
        assertEquals("火火 金水 木水 土火 ", text(panel, R.id.convert_result4));

        // 2024 正月初一 on lunar wheels is 2024-02-10, 春节
        pick(panel.findViewById(R.id.row1_texts), true, 2024, 1, 1, 10);
        String lunarText = text(panel, R.id.first_text);
        // Picked on lunar wheels, the main row shows the lunar date and ends with the hour as "
        // 10时", while the solar result row uses the 点 form; the stored value is the solar time,
        // 2024-02-10 10:00.
        assertTrue(lunarText, lunarText.contains("正月初一") && lunarText.endsWith(" 10时"));
        assertEquals("2024年02月10日10点", text(panel, R.id.convert_result1));
        assertTrue(text(panel, R.id.convert_result2).contains("春节"));
        assertEquals(at(2024, 2, 10, 10), prefs.getLong("convert_input_date", 0));

        // A fresh launch reads the stored date and mode back, so the main row must match what the
        // pick showed.
        panel = launch().findViewById(R.id.single_date_panel);
        assertEquals(lunarText, text(panel, R.id.first_text));

        // 回到今天 then OK clears the stored date
        pickToday(panel.findViewById(R.id.row1_texts));
        // Taking today removes the key instead of storing the current time.
        assertFalse(prefs.contains("convert_input_date"));
    }

    @Test
    public void lunarPickInvertsModeSoNextPickerOpensLunar() {
        // With convert_is_gregorian_lunar false, the panel shows the lunar text and the picker
        // opens on lunar wheels; confirming on solar wheels stores true.
        prefs.edit().putLong("convert_input_date", at(2024, 2, 10, 10))
                .putBoolean("convert_is_gregorian_lunar", false).commit();
        View panel = launch().findViewById(R.id.single_date_panel);
        assertTrue(text(panel, R.id.first_text).contains("正月初一"));

        panel.findViewById(R.id.row1_texts).performClick();
        DateWheelDialog dialog = (DateWheelDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getSelectDate().isLunar);
        // switching to solar wheels and confirming gives a solar main row and a stored true
        dialog.findViewById(R.id.wheel_id_title_bar_convert).performClick();
        dialog.findViewById(R.id.wheel_id_title_bar_ok).performClick();
        // The OK listener posts the panel update, so the looper is idled before reading it.
        idle();
        assertEquals("2024年02月10日10点", text(panel, R.id.first_text));
        assertTrue(prefs.getBoolean("convert_is_gregorian_lunar", false));
    }

    @Test
    public void dateRangePanelShowsDifference() {
        // a fixed zone where it is noon now, so the picker's hour is never 0
        TimeZone.setDefault(new SimpleTimeZone((12 - (int) (System.currentTimeMillis() / 3600000L % 24)) * 3600000, "noon"));
        prefs.edit().putLong("minus_input_date2", at(2024, 3, 1, 0)).commit();
        CalendarMainActivity activity = launch();
        View panel = showTab(activity, 1, R.id.date_range_panel);
        assertEquals(View.GONE, activity.findViewById(R.id.single_date_panel).getVisibility());

        // 2023 腊月廿一 on lunar wheels is 2024-01-31
        View startRow = panel.findViewById(R.id.row2_texts);
        // 2024-01-31 to 2024-03-01 is 30 days (1 to reach February 1, then 29 days of leap-year
        // February), so 30 × 24 = 720 hours.
        pick(startRow, true, 2023, 12, 21, 0);
        assertTrue(text(startRow, R.id.first_text).contains("廿一"));
        assertEquals("2024年03月01日", text(panel.findViewById(R.id.row3_texts), R.id.first_text));
        assertEquals("相差0年1个月1天", text(panel, R.id.convert_result1));
        assertEquals("相差1个月1天", text(panel, R.id.convert_result2));
        assertEquals("相差30天", text(panel, R.id.convert_result3));
        assertEquals("相差720小时", text(panel, R.id.convert_result4));
        assertTrue(prefs.getBoolean("minus_input1_is_lunar", false));
        // Dividing both by 1000 ignores any millisecond part in the stored value.
        assertEquals(at(2024, 1, 31, 0) / 1000, prefs.getLong("minus_input_date1", 0) / 1000);

        // 回到今天 on the end row: the end is today at midnight, whatever the hour now
        pickToday(panel.findViewById(R.id.row3_texts));
        Calendar now = Calendar.getInstance();
        // Expected days are local midnight today minus January 31 midnight, over 86,400,000 ms;
        // the "noon" zone has no daylight saving, so the division is exact.
        long days = (at(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 0)
                - at(2024, 1, 31, 0)) / 86400000L;
        assertEquals("相差" + days + "天", text(panel, R.id.convert_result3));
        assertEquals("相差" + days * 24 + "小时", text(panel, R.id.convert_result4));

        // a span over the change to daylight saving still counts whole days
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        prefs.edit().putLong("minus_input_date1", at(2024, 3, 1, 0)).putLong("minus_input_date2", at(2024, 3, 15, 0)).commit();
        // Relaunching makes the panel re-read both stored dates in the new zone.
        panel = launch().findViewById(R.id.date_range_panel);
        assertEquals("相差14天", text(panel, R.id.convert_result3));
        assertEquals("相差336小时", text(panel, R.id.convert_result4));
    }

    @Test
    public void dayOffsetPanelMovesAcrossYearEnd() {
        prefs.edit().putLong("add_input_date", at(2026, 12, 16, 0)).commit();
        CalendarMainActivity activity = launch();
        View panel = showTab(activity, 2, R.id.day_offset_panel);
        EditText input = panel.findViewById(R.id.day_offset);

        input.setText("100");
        // Advancing the looper clock by 600 ms lets work posted with a delay after the text change
        // run; a plain idle would leave it pending.
        idleFor(600);
        // 2026-12-16 plus 100 days: 15 days to December 31, then 31 for January, 28 for February
        // and 26 into March, which is 2027-03-26.
        assertTrue(text(panel, R.id.result).startsWith("2027年03月26日\n"));
        assertTrue(text(panel, R.id.result).endsWith("十九"));

        panel.findViewById(R.id.time_sign).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 1 switches to 之前; 100 days back from 2026-12-16 is 16 days to November 30, 30
        // to October 31, 31 to September 30 and 23 more, which is 2026-09-07.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        idleFor(600);
        assertEquals("之前", text(panel, R.id.sign));
        String before = text(panel, R.id.result);
        assertTrue(before.startsWith("2026年09月07日\n") && before.endsWith("廿六"));

        // An empty or non-numeric day count shows the prompt instead of a date.
        input.setText("");
        idleFor(600);
        assertEquals("请输入天数", text(panel, R.id.result));
        input.setText("abc");
        idleFor(600);
        assertEquals("请输入天数", text(panel, R.id.result));
    }

    @Test
    public void agreementLinkOpensPrivacyDialog() {
        // This link opens the same privacy dialog that launch shows before privacy has been
        // agreed.
        TextView link = launch().findViewById(R.id.date_fragment_current);
        assertEquals("用户协议与隐私政策", link.getText().toString());
        link.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void dateDifferenceBorrowsAcrossMonthAndYearEnds() {
        Calendar jan31 = cal(2024, 1, 31);
        Calendar mar1 = cal(2024, 3, 1);
        // January 31 to March 1 gives 0 years, 1 month, 1 day and 30 days of millis; swapping the
        // arguments keeps those fields but makes millis negative.
        CalendarUtils.DateDifference diff = CalendarUtils.dateDifference(jan31, mar1);
        assertEquals("0 1 1 " + 30 * 86400000L, fields(diff));
        // either order gives later minus earlier; millis keeps the sign
        assertEquals("0 1 1 " + -30 * 86400000L, fields(CalendarUtils.dateDifference(mar1, jan31)));
        // December 31 to January 1 crosses into the next year and still gives just 1 day.
        assertEquals("0 0 1 " + 86400000L,
                fields(CalendarUtils.dateDifference(cal(2023, 12, 31), cal(2024, 1, 1))));
    }

    private static String fields(CalendarUtils.DateDifference diff) {
        return diff.date.getYear() + " " + diff.date.getMonth() + " " + diff.date.getDay() + " " + diff.millis;
    }

    private CalendarMainActivity launch() {
        CalendarMainActivity activity = TestSupport.launch();
        // Selects the tools tab; the idle runs the fragment transaction so the panels exist.
        activity.switchTab(1);
        idle();
        return activity;
    }

    /** Taps the tool tab at index and returns its panel, which then shows. */
    private static View showTab(CalendarMainActivity activity, int index, int panelId) {
        // The tab strip is the first child of the tabs container, as in the first test.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.date_fragment_tabs)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        View panel = activity.findViewById(panelId);
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    /**
     * Opens the picker from the row, switches it to lunar wheels when asked, sets the wheels and
     * confirms.
     */
    private void pick(View row, boolean lunar, int year, int month, int day, int hour) {
        row.performClick();
        DateWheelDialog dialog = (DateWheelDialog) ShadowDialog.getLatestDialog();
        // The picker opens in the mode the row last used, so convert is tapped only when that mode
        // differs from the one asked for.
        if (dialog.getSelectDate().isLunar != lunar) {
            dialog.findViewById(R.id.wheel_id_title_bar_convert).performClick();
        }
        dialog.initDate(year, month, day, hour, false);
        dialog.findViewById(R.id.wheel_id_title_bar_ok).performClick();
        idle();
    }

    /** Opens the picker from the row, takes 回到今天 and confirms. */
    private void pickToday(View row) {
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The second title is the 回到今天 control; it sets the wheels to today before OK.
        dialog.findViewById(R.id.wheel_id_title_second_title).performClick();
        dialog.findViewById(R.id.wheel_id_title_bar_ok).performClick();
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Only the hour is set, so minutes, seconds and milliseconds stay zero after cal's clear.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar c = cal(year, month, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis();
    }

    private static Calendar cal(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, so values repeat exactly; month − 1
        // because Calendar months start at 0.
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
