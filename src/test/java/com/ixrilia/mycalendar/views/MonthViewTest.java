/*
 * Checks how MonthView and CalendarManager lay out a month grid and which marks reach the painter.
 * Recorder replaces the view's CellPainter and files each call under the index of the cell it was
 * drawn in. The first test reads CalendarManager's grids directly under both week starts. The
 * second writes holiday and deferred-workday config to preferences, reloads HolidayManager, lays
 * the view out and draws it once per display setting. tearDown restores the shared singletons
 * afterwards.
 */
package com.ixrilia.mycalendar.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ixrilia.mycalendar.calendar.CalendarManager;
import com.ixrilia.mycalendar.entity.DayCell;
import com.ixrilia.mycalendar.model.HolidayManager;
import com.ixrilia.mycalendar.render.CellPainter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {

    /** Records what MonthView hands to its painter, keyed by cell index row * 7 + column. */
    public static class Recorder extends CellPainter {
        public final Map<Integer, String> days = new TreeMap<>();
        public final Map<Integer, Integer> dayColors = new TreeMap<>();
        public final Map<Integer, String> lunars = new TreeMap<>();
        public final Map<Integer, String> marks = new TreeMap<>();
        public final List<Integer> todays = new ArrayList<>();
        public final List<Integer> selections = new ArrayList<>();

        /**
         * The row and column come from dividing the rect's corner by the cell size, so cells must
         * tile evenly from the view's origin. With 100 by 80 pixel cells, a rect at left 300 and
         * top 160 gives 2 * 7 + 3 = 17.
         */
        private static int idx(Rect r) {
            return r.top / r.height() * 7 + r.left / r.width();
        }

        @Override
        public void drawDayText(Canvas c, Rect rect, Paint p, String str) {
            days.put(idx(rect), str);
            dayColors.put(idx(rect), p.getColor());
        }

        @Override
        public void drawLunarText(Canvas c, Rect rect, Paint p, String str) {
            lunars.put(idx(rect), str);
        }

        @Override
        public void drawHolidayMark(Canvas c, Rect rect, Paint p, String str) {
            // This reads the day text already recorded for the same cell, so the view must draw
            // the day before its mark, or the entry starts with "null". Because the map is a
            // TreeMap, its values come out in cell order.
            marks.put(idx(rect), days.get(idx(rect)) + str);
        }

        @Override
        public void drawTodayMark(Canvas c, Rect rect, Paint p, String str) {
            todays.add(idx(rect));
        }

        @Override
        public void drawSelection(Canvas c, Rect rect, Paint p, String str) {
            selections.add(idx(rect));
        }

        /** Draws the view through a fresh recorder. */
        public static Recorder draw(MonthView monthView) {
            Recorder rec = new Recorder();
            monthView.setCellPainter(rec);
            monthView.draw(new Canvas(Bitmap.createBitmap(monthView.getWidth(), monthView.getHeight(),
                    Bitmap.Config.ARGB_8888)));
            return rec;
        }
    }

    @After
    public void tearDown() {
        // CalendarManager is a singleton shared by every test, so its week start and cached grids
        // are reset here. HolidayManager is reloaded so data loaded from one test's preferences
        // does not carry over to the next.
        CalendarManager.getInstance().setMondayFirst(false);
        CalendarManager.getInstance().clearCache();
        HolidayManager.load();
    }

    /**
     * Formats row i as "monthOffset:day" pairs, where -1 is the previous month, 0 the shown month
     * and 1 the next.
     */
    private static String row(DayCell[][] grid, int i) {
        StringBuilder sb = new StringBuilder();
        for (DayCell cell : grid[i])
            sb.append(cell.monthOffset).append(':').append(cell.day).append(' ');
        return sb.toString().trim();
    }

    /** 2026-03-01 is a Sunday, 2026-06-01 a Monday. */
    @Test
    public void firstColumnOffsetFollowsWeekStart() {
        CalendarManager manager = CalendarManager.getInstance();
        manager.setMondayFirst(false);
        // The cache is cleared after each week-start change so that getMonthGrid builds a new grid
        // instead of returning one made under the old setting.
        manager.clearCache();
        assertEquals("0:1 0:2 0:3 0:4 0:5 0:6 0:7", row(manager.getMonthGrid(2026, 3), 0));
        assertEquals("-1:31 0:1 0:2 0:3 0:4 0:5 0:6", row(manager.getMonthGrid(2026, 6), 0));
        manager.setMondayFirst(true);
        manager.clearCache();
        // With Monday first, Sunday 1 March falls in column 6, so the six cells before it hold 23
        // to 28 February.
        assertEquals("-1:23 -1:24 -1:25 -1:26 -1:27 -1:28 0:1", row(manager.getMonthGrid(2026, 3), 0));
        assertEquals("0:1 0:2 0:3 0:4 0:5 0:6 0:7", row(manager.getMonthGrid(2026, 6), 0));
        // Monday first, March runs into the sixth row
        assertEquals("0:30 0:31 1:1 1:2 1:3 1:4 1:5", row(manager.getMonthGrid(2026, 3), 5));
    }

    @Test
    public void holidayAndWorkdayMarksFollowConfig() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("net_config_file", Context.MODE_PRIVATE).edit()
                .putString("holiday", "国庆节:2026-10-1:7")
                .putString("deferred", "2026-9-27;2026-10-10").commit();
        HolidayManager.load();
        MonthView monthView = new MonthView(app);
        // A height spec of 0 is UNSPECIFIED, so the view picks its own height, and a width of 700
        // gives 100-pixel columns.
        monthView.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), 0);
        monthView.layout(0, 0, 700, monthView.getMeasuredHeight());
        monthView.setIsMondayFirst(false);
        monthView.setDate(2026, 10, 20);

        // Sunday first: row 0 is 27-30 September, then 1-3 October
        assertEquals("[27班, 1休, 2休, 3休, 4休, 5休, 6休, 7休, 10班]", Recorder.draw(monthView).marks.values().toString());

        monthView.setHolidayDisplay(false);
        assertEquals("[27班, 10班]", Recorder.draw(monthView).marks.values().toString());

        monthView.setDeferredDisplay(false);
        assertEquals("[]", Recorder.draw(monthView).marks.values().toString());
    }
}
