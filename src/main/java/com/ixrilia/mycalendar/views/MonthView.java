/*
 * Shows one month as a 6x7 grid of DayCells taken from CalendarManager, and keeps the focused
 * year, month and day. Touch handling turns a short tap into pickCell and a mostly horizontal
 * swipe into moveMonth; both end in setFocus, which stores the date, notifies the listeners and
 * requests a redraw. onDraw fetches the grid again for the focused month on each draw and paints
 * every non-empty cell through the CellPainter. The display flags and the painter can be swapped
 * at any time, and each setter triggers a redraw.
 */
package com.ixrilia.mycalendar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixrilia.mycalendar.calendar.CalendarManager;
import com.ixrilia.mycalendar.entity.DayCell;
import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.render.CellPainter;
import com.ixrilia.mycalendar.theme.ThemeManager;

import java.util.Calendar;

/**
 * Draws the 6x7 grid of the focused month. A tap focuses a day, a horizontal swipe moves a month.
 */
public class MonthView extends View {

    public interface OnDateChangeListener {
        void onDateChange(int year, int month, int day);
    }

    private static final String HOLIDAY_MARK = "休";
    private static final String WORKDAY_MARK = "班";

    /**
     * Both managers are shared singletons, so grid caching, the week start and the colours are
     * shared with every other user of them.
     */
    private final CalendarManager manager = CalendarManager.getInstance();
    private final ThemeManager themeManager = ThemeManager.getInstance();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    /**
     * The platform's minimum travel, in pixels, before a movement counts as a drag; it decides
     * between a tap and a swipe.
     */
    private final int touchSlop;
    private CellPainter painter = new CellPainter();

    /**
     * Months are 1 to 12 and days are 1-based, the form the manager and CalendarDate take.
     */
    private int focusYear, focusMonth, focusDay;
    private int pickerMode;
    private boolean todayDisplay = true, holidayDisplay = true, festivalDisplay = true, deferredDisplay = true;
    /**
     * Only the touch-down position is kept; taps are resolved against it, not against where the
     * finger is lifted.
     */
    private int downX, downY;

    private OnDateChangeListener onDateChangeListener;
    private CalendarView.OnDatePickedListener onDatePickedListener;

    public MonthView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        Calendar c = Calendar.getInstance();
        focusYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to keep the 1-to-12 form.
        focusMonth = c.get(Calendar.MONTH) + 1;
        focusDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Every change of focus is reported to both listeners.
     */
    private void setFocus(int year, int month, int day) {
        focusYear = year;
        focusMonth = month;
        focusDay = day;
        if (onDateChangeListener != null)
            onDateChangeListener.onDateChange(year, month, day);
        if (onDatePickedListener != null)
            onDatePickedListener.onDatePicked(new CalendarDate(year, month, day));
        invalidate();
    }

    /** 前后移动月份，日期超出新月份天数时取该月最后一天 */
    private void moveMonth(int offset) {
        // Starts from day 1 so that moving the month cannot overflow into a later month; the old
        // day is applied afterwards.
        CalendarDate date = new CalendarDate(focusYear, focusMonth, 1);
        if (offset > 0)
            date.nextMonth();
        else
            date.prevMonth();
        int days = CalendarUtils.daysInMonth(date.getYear(), date.getMonth());
        // For example, moving forward from January 31 lands on February 28, or February 29 in a
        // leap year.
        setFocus(date.getYear(), date.getMonth(), Math.min(focusDay, days));
    }

    /** 点击某格：其他月份的日期切换到该月 */
    private void pickCell(int x, int y) {
        // Maps the position onto columns and rows; for example, on a 700-pixel-wide view, x = 350
        // gives column 350 * 7 / 700 = 3.
        int col = x * 7 / getWidth();
        int row = y * 6 / getHeight();
        // A touch exactly on the right or bottom edge gives 7 or 6, so positions outside the grid
        // are ignored here.
        if (col < 0 || col > 6 || row < 0 || row > 5)
            return;
        DayCell cell = manager.getMonthGrid(focusYear, focusMonth)[row][col];
        // Padding cells carry an empty day string and cannot be picked.
        if (TextUtils.isEmpty(cell.day))
            return;
        CalendarDate date = new CalendarDate(focusYear, focusMonth, 1);
        // A cell from the previous or next month moves the focus into that month, using the day
        // number shown in the cell.
        if (cell.monthOffset < 0)
            date.prevMonth();
        else if (cell.monthOffset > 0)
            date.nextMonth();
        setFocus(date.getYear(), date.getMonth(), Integer.parseInt(cell.day));
    }

    private boolean isSolarTerm(DayCell cell) {
        // drawCell reaches this only for cells of the focused month, so pairing focusYear and
        // focusMonth with the cell's day is the cell's real date.
        String term = manager.getSolarTermLabel(focusYear, focusMonth, Integer.parseInt(cell.day));
        // The lunar text can also hold a festival or day name; only text equal to the day's term
        // counts as a solar term.
        return !TextUtils.isEmpty(term) && term.equals(cell.lunar);
    }

    /**
     * Each part goes through the painter with the paint already set to the part's colour.
     */
    private void drawCell(Canvas canvas, DayCell cell) {
        boolean inMonth = cell.monthOffset == 0;
        boolean today = todayDisplay && cell.today;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(themeManager.getBackgroundColor());
        // The background is drawn for every cell onDraw passes in, before any marks or text, so
        // later parts sit on top of it.
        painter.drawBackground(canvas, rect, paint, cell.day);

        if (today) {
            paint.setColor(themeManager.getTodayColor());
            painter.drawTodayMark(canvas, rect, paint, cell.day);
        }
        // Only a cell of the focused month shows the selection shadow, so a neighbouring month's
        // cell with the same day number is left plain.
        if (inMonth && Integer.parseInt(cell.day) == focusDay) {
            paint.setColor(themeManager.getShadowColor());
            painter.drawSelection(canvas, rect, paint, cell.day);
        }

        // Text sizes scale with the cell, so a 100-pixel-high cell gets a 34-pixel day number and
        // an 18-pixel lunar line.
        paint.setTextSize(rect.height() * 0.34f);
        // Today's colour wins over the greyed-out colour for another month, which in turn wins
        // over the weekend and weekday colours.
        if (today)
            paint.setColor(themeManager.getSelectedTextColor());
        else if (!inMonth)
            paint.setColor(themeManager.getDisabledTextColor());
        else if (cell.weekend)
            paint.setColor(themeManager.getWeekendColor());
        else
            paint.setColor(themeManager.getWeekdayColor());
        painter.drawDayText(canvas, rect, paint, cell.day);

        paint.setTextSize(rect.height() * 0.18f);
        if (today)
            paint.setColor(themeManager.getSelectedTextColor());
        else if (!inMonth)
            paint.setColor(themeManager.getDisabledTextColor());
        else if (festivalDisplay && cell.festival)
            paint.setColor(themeManager.getAccentColor());
        else if (isSolarTerm(cell))
            paint.setColor(themeManager.getSolarTermColor());
        else
            paint.setColor(themeManager.getLunarColor());
        painter.drawLunarText(canvas, rect, paint, cell.lunar);

        // The holiday mark takes priority, so a cell flagged as both holiday and workday shows
        // only the holiday mark.
        if (holidayDisplay && cell.holiday) {
            paint.setColor(inMonth ? themeManager.getHolidayColor() : themeManager.getDisabledTextColor());
            painter.drawHolidayMark(canvas, rect, paint, HOLIDAY_MARK);
        } else if (deferredDisplay && cell.workday) {
            paint.setColor(inMonth ? themeManager.getAccentColor() : themeManager.getDisabledTextColor());
            painter.drawHolidayMark(canvas, rect, paint, WORKDAY_MARK);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Six rows, each a little lower than a seventh of the width.
        setMeasuredDimension(width, width * 5 / 7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is fetched from the manager on each draw, so a cleared cache or a changed week
        // start shows up on the next invalidate.
        DayCell[][] grid = manager.getMonthGrid(focusYear, focusMonth);
        // Integer division can leave a few unused pixels at the right and bottom edges.
        int cellWidth = getWidth() / 7;
        int cellHeight = getHeight() / 6;
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                // Rows after the month's end are left "" by the grid.
                if (TextUtils.isEmpty(grid[i][j].day))
                    continue;
                rect.set(j * cellWidth, i * cellHeight, (j + 1) * cellWidth, (i + 1) * cellHeight);
                drawCell(canvas, grid[i][j]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int dx = (int) event.getX() - downX;
                int dy = (int) event.getY() - downY;
                // A swipe needs more horizontal travel than the slop and more horizontal than
                // vertical travel; for example, dx = -120 with dy = 30 moves to the next month.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // 左滑下个月，右滑上个月
                    moveMonth(dx < 0 ? 1 : -1);
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    pickCell(downX, downY);
                }
                break;
        }
        // Every event is consumed, so the view receives the rest of each gesture.
        return true;
    }

    /** 清除月份网格缓存 */
    public void clearCache() {
        manager.clearCache();
    }

    public int getFocusDay() {
        return focusDay;
    }

    public int getFocusMonth() {
        return focusMonth;
    }

    public int getFocusYear() {
        return focusYear;
    }

    public int getPickerMode() {
        return pickerMode;
    }

    /** 重新取网格并重绘 */
    public void refresh() {
        invalidate();
    }

    public void setCellPainter(CellPainter painter) {
        this.painter = painter;
        invalidate();
    }

    public void setDate(int year, int month, int day) {
        // An outside date change goes through the same path as a tap, so the listeners are
        // notified of it too.
        setFocus(year, month, day);
    }

    public void setDeferredDisplay(boolean deferred) {
        deferredDisplay = deferred;
        invalidate();
    }

    public void setFestivalDisplay(boolean display) {
        festivalDisplay = display;
        invalidate();
    }

    public void setHolidayDisplay(boolean display) {
        holidayDisplay = display;
        invalidate();
    }

    /**
     * Grids cached under the other week start are dropped, so the next draw re-lays the grid.
     */
    public void setIsMondayFirst(boolean isMondayFirst) {
        // The week start is changed before the cache is cleared, so the rebuilt grid uses the new
        // layout.
        manager.setMondayFirst(isMondayFirst);
        manager.clearCache();
        invalidate();
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        onDateChangeListener = listener;
    }

    /**
     * The focused day is reported right after the caller's current message, before anything that
     * waits for the main thread to go idle, so a footer gets the first date without a tap.
     */
    public void setOnDatePickedListener(CalendarView.OnDatePickedListener listener) {
        onDatePickedListener = listener;
        // The Handler is bound to the looper of the calling thread, so this must be called on a
        // thread that has one, normally the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The focus is read when the message runs, so a setDate made before then is the
                // date that gets reported.
                if (onDatePickedListener != null)
                    onDatePickedListener.onDatePicked(new CalendarDate(focusYear, focusMonth, focusDay));
            }
        });
    }

    /** picker mode 0 is single selection */
    public void setPickerMode(int mode) {
        // Only stored and returned by getPickerMode; nothing in this view reads it.
        pickerMode = mode;
    }

    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
        invalidate();
    }
}
