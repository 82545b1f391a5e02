package com.ixrilia.mycalendar.widget;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.app.Dialog;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.activity.CalendarMainActivity;
import com.ixrilia.mycalendar.widget.wheelview.base.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TmpShotTest {
    @Test
    public void fling() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("privacy_agree", true).commit();
        CalendarMainActivity a = Robolectric.buildActivity(CalendarMainActivity.class).setup().get();
        a.findViewById(R.id.cal_title).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView w = (WheelView) ((ViewGroup) ((ViewGroup) d.findViewById(R.id.wheel_id_picker_container)).getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int i = 1; i <= 5; i++) {
            w.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 200 + i * 10, 0));
        }
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 250, 0));
        System.out.println("FLING scrolling=" + w.isScrolling() + " idx=" + w.getSelectedIndex());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("FLING after scrolling=" + w.isScrolling() + " idx=" + w.getSelectedIndex() + " title=" + ((TextView) d.findViewById(R.id.wheel_id_title_bar_title)).getText());
    }
}
