/*
 * Drives the date picker dialog that opens from the calendar's title, using the real main
 * activity. The main looper is idled after each gesture or click so that scrolling and posted work
 * finish before the checks run. Each test sets a focus date on CalendarView, opens the picker and
 * moves the year, month and day wheels with synthetic drags. It then checks the dialog title and
 * the wheel indices, and after OK or cancel it checks the focus date the CalendarView reports. The
 * tests cover clamping the day, lunar mode with a leap month, and the button that jumps to today.
 */
package com.ixrilia.mycalendar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.TestSupport;
import com.ixrilia.mycalendar.activity.CalendarMainActivity;
import com.ixrilia.mycalendar.views.CalendarView;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.DateWheelDialog;
import com.ixrilia.mycalendar.widget.wheelview.base.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateWheelDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CalendarView calendarView;
    private DateWheelDialog dialog;
    private WheelView[] wheels;

    @Before
    public void launch() {
        // commit() writes synchronously, so the flag is stored before TestSupport.launch starts
        // the activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("privacy_agree", true).commit();
        CalendarMainActivity activity = TestSupport.launch();
        calendarView = activity.findViewById(R.id.calendar_view);
    }

    /** Opens the picker from the month screen's centre title. */
    private void openPicker() {
        calendarView.findViewById(R.id.cal_title).performClick();
        dialog = (DateWheelDialog) ShadowDialog.getLatestDialog();
        // The wheels are the children of the container's first child: index 0 is year, 1 is month,
        // 2 is day, and 3 and 4 stay hidden in these tests.
        ViewGroup row = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.wheel_id_picker_container)).getChildAt(0);
        wheels = new WheelView[row.getChildCount()];
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = (WheelView) row.getChildAt(i);
        }
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A slow drag by whole rows (positive: towards later items), then the wheel settles. */
    private void drag(WheelView wheel, int rows) {
        // Moving the finger up by dy pixels scrolls towards later items. Each event is 1000 ms
        // after the previous one, so the release velocity stays low and the wheel stops near the
        // dragged row rather than flinging on.
        int dy = rows * app.getResources().getDimensionPixelSize(R.dimen.shopping_wheel_vertical_distance);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 200 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 200 - dy, 0));
        settle();
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    private void assertWheels(String title, int year, int month, int day) {
        assertEquals(title, ((TextView) dialog.findViewById(R.id.wheel_id_title_bar_title)).getText().toString());
        // The year index is the year minus 1900 (2024 gives 124), the month index counts from 0
        // and the day index is the day minus 1.
        assertEquals(year, wheels[0].getSelectedIndex());
        assertEquals(month, wheels[1].getSelectedIndex());
        assertEquals(day, wheels[2].getSelectedIndex());
    }

    private void assertFocus(int year, int month, int day) {
        assertEquals(year, calendarView.getFocusYear());
        assertEquals(month, calendarView.getFocusMonth());
        assertEquals(day, calendarView.getFocusDay());
    }

    @Test
    public void monthTitlePicksADateClampingTheDayAndOkJumpsTheGrid() {
        calendarView.setDate(2024, 1, 31);
        openPicker();
        assertWheels("2024年01月31日", 124, 0, 30);
        assertEquals(View.GONE, wheels[3].getVisibility());
        assertEquals(View.GONE, wheels[4].getVisibility());

        drag(wheels[1], 1);
        // Moving from January to February clamps day 31 to 29, since 2024 is a leap year, so the
        // day index is 28.
        assertWheels("2024年02月29日", 124, 1, 28);
        // a new year rebuilds the day list too: 2025 has no 29 February
        drag(wheels[0], 1);
        assertWheels("2025年02月28日", 125, 1, 27);

        click(R.id.wheel_id_title_bar_ok);
        assertFalse(dialog.isShowing());
        assertFocus(2025, 2, 28);

        openPicker();
        drag(wheels[1], 3);
        // Cancel closes the dialog without applying the three months dragged above, so the focus
        // stays on 28 February 2025.
        click(R.id.wheel_id_title_bar_cancel);
        assertFalse(dialog.isShowing());
        assertFocus(2025, 2, 28);
    }

    @Test
    public void lunarModeListsTheLeapMonthClampsItsDaysAndOkGivesTheSolarDate() {
        // 2025-07-24 is 六月三十; 2025 has 闰六月 (29 days) right after 六月
        calendarView.setDate(2025, 7, 24);
        openPicker();
        TextView convert = dialog.findViewById(R.id.wheel_id_title_bar_convert);
        assertEquals("公历", convert.getText().toString());
        // The convert button switches the wheels to lunar months. Index 5 is 六月 and the leap month
        // 闰六月 follows it at index 6.
        click(R.id.wheel_id_title_bar_convert);
        assertEquals("农历", convert.getText().toString());
        assertWheels("2025年六月三十", 125, 5, 29);

        drag(wheels[1], 1);
        // 闰六月 has only 29 days, so day 30 (index 29) is clamped to 廿九 (index 28).
        assertWheels("2025年闰六月廿九", 125, 6, 28);

        click(R.id.wheel_id_title_bar_convert);
        // Converting back gives the same day in the solar calendar, 22 August 2025, and converting
        // again returns to the same lunar date.
        assertWheels("2025年08月22日", 125, 7, 21);
        click(R.id.wheel_id_title_bar_convert);
        assertWheels("2025年闰六月廿九", 125, 6, 28);

        click(R.id.wheel_id_title_bar_ok);
        assertFocus(2025, 8, 22);
    }

    @Test
    public void goToTodayMovesTheWheelsOrToastsWhenAlreadyThere() {
        Calendar today = Calendar.getInstance();
        openPicker();
        click(R.id.wheel_id_title_second_title);
        assertEquals("已是今天", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();

        drag(wheels[0], -1);
        // In January the month index is 0 and cannot move back, so the wheel moves forward
        // instead. Either way the month differs from today's.
        drag(wheels[1], today.get(Calendar.MONTH) == 0 ? 1 : -1);
        click(R.id.wheel_id_title_second_title);
        // An unchanged toast count shows that the second press moved the wheels without showing
        // the already-today toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(today.get(Calendar.YEAR) - 1900, wheels[0].getSelectedIndex());
        assertEquals(today.get(Calendar.MONTH), wheels[1].getSelectedIndex());
        assertEquals(today.get(Calendar.DAY_OF_MONTH) - 1, wheels[2].getSelectedIndex());
    }
}
