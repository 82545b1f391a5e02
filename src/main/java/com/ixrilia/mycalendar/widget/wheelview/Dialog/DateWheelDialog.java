/*
 * Shows a dialog where the user picks a date, and optionally an hour, on up to four wheels, in
 * either the Gregorian or the Chinese lunar calendar. initDate fills the wheels from the selected
 * fields. Each wheel's listener writes its choice back into those fields and rebuilds the columns
 * that depend on it: a year change rebuilds the days, and also the months in lunar mode; a month
 * change rebuilds the days. The title, the getSelectDate result and the calendar toggle all read
 * the same mSelected* fields and mIsLeapMonth. Listeners, title and item arrays exist only after
 * one of the initDate overloads has run.
 */
package com.ixrilia.mycalendar.widget.wheelview.Dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.calendar.LunarCalendar;
import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.model.NoteItem;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.widget.wheelview.base.WheelItem;
import com.ixrilia.mycalendar.widget.wheelview.base.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Uses the first four columns of the five-column base dialog; the fifth always gets null items and
 * selection 0.
 */
public class DateWheelDialog extends ColumnWheelDialog<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem> {
    private static final String TAG = "DateWheelDialog";
    private static final int YEAR_COLUMN = 0;
    private static final int MONTH_COLUMN = 1;
    private static final int DAY_COLUMN = 2;
    private static final int HOUR_COLUMN = 3;

    private boolean mIsLunar = false;
    private boolean mIsShowHours = true;
    private boolean mIsChineseLang = true;

    /**
     * 201 entries cover the years 1900 to 2100 inclusive, so a year's wheel index is always year
     * minus 1900.
     */
    private WheelItem[] mYearItems = new WheelItem[201];
    private WheelItem[] mMonthItems;
    private WheelItem[] mDayItems;
    /**
     * Filled only when hours are shown; otherwise the entries stay null, and the title runnable
     * reads them only when mIsShowHours is set.
     */
    private WheelItem[] mHourItems = new WheelItem[24];

    /**
     * Kept alongside mMonthItems so the month listener can turn a wheel index back into a lunar
     * month number and leap flag, which matters once a leap month shifts later indices.
     */
    private ArrayList<NoteItem> mLunarMonthList;

    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedDay;
    private int mSelectedHour;
    private boolean mIsLeapMonth;
    /**
     * Reusable scratch input for calendar conversions, overwritten with setFields before each use.
     */
    private CalendarDate mTmpDate = new CalendarDate();

    private Resources mResources;

    // 修正边界
    private void checkAndModifyDate() {
        // Keeps mSelectedYear inside the range mYearItems can index; otherwise year minus 1900
        // would fall outside the array in setSelected and the title runnable.
        if (mSelectedYear > 2100) {
            mSelectedYear = 2100;
            mSelectedMonth = 12;
            mSelectedDay = 29;
            mIsLeapMonth = false;
        } else if (mSelectedYear < 1900) {
            mSelectedYear = 1900;
            mSelectedMonth = 1;
            mSelectedDay = 1;
            mIsLeapMonth = false;
        }

    }

    /**
     * Rebuilds mDayItems for the selected year and month, so it must run after any change to year,
     * month or leap flag.
     */
    private void generateDayList() {
        if (mIsLunar) {
            // 获取该阴历月的天数
            int daysInMonth = LunarCalendar.getDaysInMonth(mSelectedYear, mSelectedMonth, mIsLeapMonth);
            mDayItems = new WheelItem[daysInMonth];
            for (int i = 1; i < daysInMonth + 1; i++) {
                String s = LunarCalendar.getDayName(i);
                mDayItems[i - 1] = new WheelItem(s);
            }
        } else {
            int daysInMonth = CalendarUtils.daysInMonth(mSelectedYear, mSelectedMonth);
            mDayItems = new WheelItem[daysInMonth];
            for (int i = 1; i < daysInMonth + 1; i++) {
                // Zero-pads to two digits, e.g. day 7 gives "07", or "07日" under a Chinese locale.
                String s = (i < 10 ? "0" : "") + i;
                // 中文环境下需要显示"日"
                if (mIsChineseLang) {
                    s += "日";
                }

                mDayItems[i - 1] = new WheelItem(s);
            }
        }

        // Keeps the day valid when the new month is shorter; e.g. day 31 with a month of 29 days
        // becomes 29, so mSelectedDay - 1 stays a valid index.
        if (mSelectedDay > mDayItems.length) {
            mSelectedDay = mDayItems.length;
        }
    }

    /**
     * Labels are "00" to "23" followed by the unit_hour string, so the wheel index equals the
     * hour.
     */
    private void generateHourList() {
        for (int i = 0; i < 24; i++) {
            String s = (i < 10 ? "0" : "") + i + mResources.getString(R.string.unit_hour);
            mHourItems[i] = new WheelItem(s);
        }
    }

    private void generateMonthList() {
        if (mIsLunar) {
            // In lunar mode the list is year-specific and may hold a leap month, so its length can
            // differ from 12.
            mLunarMonthList = LunarCalendar.getLunarMonths(mSelectedYear);
            mMonthItems = new WheelItem[mLunarMonthList.size()];
            for (int i = 0; i < mLunarMonthList.size(); i++) {
                mMonthItems[i] = new WheelItem(mLunarMonthList.get(i).getText());
            }
        } else {
            mMonthItems = new WheelItem[12];
            for (int i = 1; i < 13; i++) {
                String s = (i < 10 ? "0" : "") + i;
                // 中文环境下需要显示"月"
                if (mIsChineseLang) {
                    s += "月";
                }
                mMonthItems[i - 1] = new WheelItem(s);
            }
        }

        // Compares the month number against the list length so it never exceeds the number of
        // entries.
        if (mSelectedMonth > mMonthItems.length) {
            mSelectedMonth = mMonthItems.length;
        }
    }

    private void generateYearList() {
        for (int i = 0; i < mYearItems.length; i++) {
            // Index 124 gives "2024", or "2024年" under a Chinese locale.
            String s = String.valueOf(i + 1900);
            // 中文环境下需要显示"年"
            if (mIsChineseLang) {
                s += "年";
            }
            mYearItems[i] = new WheelItem(s);
        }
    }

    /**
     * Returns the label for the toggle button according to the mode currently shown.
     */
    private String getConvertLunarStr() {
        String str = mResources.getString(R.string.convert_to_solar);
        if (mIsLunar) {
            str = mResources.getString(R.string.convert_to_lunar);
        }
        return str;
    }

    /**
     * Converts the selected month to its wheel position: a Gregorian month m sits at m - 1, while
     * a lunar month's position depends on the year's leap month, so LunarCalendar works it out.
     */
    private int getMonthIndex() {
        int index;
        if (mIsLunar) {
            index = LunarCalendar.getLunarMonthIndex(mSelectedYear, mSelectedMonth, mIsLeapMonth);
        } else {
            index = mSelectedMonth - 1;
        }
        return index;
    }

    /**
     * 跳到当天,并判断当前日期,如果是当天,则提示"已是当天"
     */
    private void gotoToday() {
        Calendar currentDate = Calendar.getInstance();

        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH) + 1;
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        int hour = currentDate.get(Calendar.HOUR_OF_DAY);

        // Stays true only when the wheels already show today, which then triggers the toast
        // instead of a reload.
        boolean isCurrentDay = true;
        if (mIsLunar) {
            mTmpDate.setFields(year, month, day, false);
            CalendarDate lunarDate = LunarCalendar.solarToLunar(mTmpDate);
            // The hour is not compared, so a selection on today's date at another hour counts as
            // already today.
            if (mSelectedYear != lunarDate.getYear() || mSelectedMonth != lunarDate.getMonth()
                    || mSelectedDay != lunarDate.getDay() || mIsLeapMonth != lunarDate.isLeap()) {
                initDate(lunarDate.getYear(), lunarDate.getMonth(), lunarDate.getDay(), hour, lunarDate.isLeap());
                isCurrentDay = false;
            }
        } else {
            // The Gregorian check also ignores the hour, as in the lunar branch.
            if (mSelectedYear != year || mSelectedMonth != month || mSelectedDay != day) {
                initDate(year, month, day, hour, false);
                isCurrentDay = false;
            }
        }

        if (isCurrentDay) {
            Toast.makeText(getContext(), R.string.already_to_day, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call registers fresh listeners on the four wheels, replacing the ones set by an earlier
     * initDate.
     */
    private void initOnScrollListener() {
        wheelItemView0.setOnSelectedListener(new WheelView.OnSelectedListener() {
            @Override
            public void onSelected(Context context, int selectedIndex) {
                Log.i(TAG, "Year changed, selectedIndex:" + selectedIndex);
                // Wheel index 0 is year 1900, matching generateYearList.
                mSelectedYear = selectedIndex + 1900;
                onYearChanged();
                postUpdateTitle();
            }
        });

        wheelItemView1.setOnSelectedListener(new WheelView.OnSelectedListener() {
            @Override
            public void onSelected(Context context, int selectedIndex) {
                Log.i(TAG, "Month changed, selectedIndex:" + selectedIndex);
                if (mIsLunar) {
                    // Reads the month number and the leap flag (taken from isDone) from the entry
                    // behind the chosen index, because lunar wheel positions do not map directly
                    // to month numbers.
                    mSelectedMonth = mLunarMonthList.get(selectedIndex).getIndex();
                    mIsLeapMonth = mLunarMonthList.get(selectedIndex).isDone();
                } else {
                    mSelectedMonth = selectedIndex + 1;
                }
                onMonthChanged();
                postUpdateTitle();
            }
        });

        wheelItemView2.setOnSelectedListener(new WheelView.OnSelectedListener() {
            @Override
            public void onSelected(Context context, int selectedIndex) {
                Log.i(TAG, "Day changed, selectedIndex:" + selectedIndex);
                // Changing the day rebuilds nothing; only the title is refreshed.
                mSelectedDay = selectedIndex + 1;
                postUpdateTitle();
            }
        });

        wheelItemView3.setOnSelectedListener(new WheelView.OnSelectedListener() {
            @Override
            public void onSelected(Context context, int selectedIndex) {
                Log.i(TAG, "Hour changed, selectedIndex:" + selectedIndex);
                mSelectedHour = selectedIndex;
                postUpdateTitle();
            }
        });
    }

    /**
     * Sets up the header: the calendar toggle appears only under a Chinese locale, and the second
     * button jumps to today.
     */
    private void initTitle() {
        postUpdateTitle();

        // Lunar mode is offered only in a Chinese locale, matching the constructor, which forces
        // Gregorian mode elsewhere.
        if (CalendarUtils.isChineseLocale()) {
            setConvertTitleVisibility(View.VISIBLE);
            setConvertTitle(getConvertLunarStr());
            setConvertTitleClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 按钮切换显示阳历还是阴历
                    mIsLunar = !mIsLunar;
                    setConvertTitle(getConvertLunarStr());

                    // 切换之后,阳历和阴历之间的年份有可能发生变化,所以也需要重新设置年列表的值
                    // 设置当前显示阳历还是阴历
                    if (mIsLunar) {
                        // 显示阴历的时候
                        mTmpDate.setFields(mSelectedYear, mSelectedMonth, mSelectedDay, false);
                        // Before conversion the fields still hold the Gregorian selection, so the
                        // leap flag is false; initDate then rebuilds every column, since the year
                        // can change across the conversion.
                        CalendarDate lunarDate = LunarCalendar.solarToLunar(mTmpDate);
                        initDate(lunarDate.getYear(), lunarDate.getMonth(), lunarDate.getDay(),
                                mSelectedHour, lunarDate.isLeap());
                    } else {
                        // 显示阳历的时候
                        mTmpDate.setFields(mSelectedYear, mSelectedMonth, mSelectedDay, mIsLeapMonth);
                        // Passes the current leap flag so a date in a leap month converts to the
                        // right Gregorian day.
                        CalendarDate solarDate = LunarCalendar.lunarToSolar(mTmpDate);
                        initDate(solarDate.getYear(), solarDate.getMonth(), solarDate.getDay(),
                                mSelectedHour, false);
                    }
                }
            });
        } else {
            setConvertTitleVisibility(View.GONE);
        }
        setTvSecondText(mResources.getString(R.string.go_to_today));
        setTvSecondClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoToday();
            }
        });
    }

    /**
     * Rebuilds the day column and reselects the possibly clamped day, e.g. day 31 moved to 30 when
     * the new month has 30 days.
     */
    private void onMonthChanged() {
        generateDayList();
        setThirdItems(mDayItems);
        setOneColumnSelected(DAY_COLUMN, mSelectedDay - 1);
    }

    /**
     * Gregorian months are a fixed list of 12, so only lunar mode needs the month column rebuilt
     * when the year changes.
     */
    private void onYearChanged() {
        if (mIsLunar) {
            // 月因为闰月的存在，需要对leap赋值
            generateMonthList();
            setSecondItems(mMonthItems);
            setOneColumnSelected(MONTH_COLUMN, getMonthIndex());
        }
        // 月的天数随年变化(闰年二月、农历大小月), 日列表也要重建
        onMonthChanged();
    }

    /**
     * Debounces title updates: cancelling any pending run before posting means rapid scrolling
     * causes one title refresh, 300 ms after the last change.
     */
    private void postUpdateTitle() {
        wheelItemView0.removeCallbacks(mTitleRunnable);
        wheelItemView0.postDelayed(mTitleRunnable, 300);
    }

    private Runnable mTitleRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder(50);
            // Builds the title from the visible labels, e.g. "2024年" + "03月" + "05日", plus the
            // hour label when hours are shown; every index relies on the clamping done during
            // generation.
            sb.append(mYearItems[mSelectedYear - 1900].getShowText());
            sb.append(mMonthItems[getMonthIndex()].getShowText());
            sb.append(mDayItems[mSelectedDay - 1].getShowText());
            if (mIsShowHours) {
                sb.append(mHourItems[mSelectedHour].getShowText());
            }
            setTitle(sb.toString());
        }
    };

    /**
     * Removes a pending title update so it does not run after the dialog has gone away.
     */
    public void exit() {
        wheelItemView0.removeCallbacks(mTitleRunnable);
    }

    /**
     * Builds the year list once here, since its labels depend only on the locale and never change.
     */
    public DateWheelDialog(Context context, boolean isLunar, boolean isShowHours) {
        super(context);
        mIsLunar = isLunar;
        // 不支持阴历的时候,设置不显示阴历
        if (!CalendarUtils.isChineseLocale()) {
            // Overrides the requested lunar mode outside a Chinese locale, where no toggle is
            // shown to switch back.
            mIsLunar = false;
        }
        mIsShowHours = isShowHours;
        mIsChineseLang = CalendarUtils.isChineseLocale();
        mResources = this.getContext().getResources();
        generateYearList();
        if (mIsShowHours) {
            generateHourList();
        }

        setTextSize(mResources.getDimension(R.dimen.wheel_text_size));
        setItemVerticalSpace(mResources.getDimensionPixelSize(R.dimen.shopping_wheel_vertical_distance));
    }

    public static class ResultDate {
        public int year;
        public int month;
        public int day;
        public int hour;
        public boolean isLeap;
        public boolean isLunar;
    }

    /**
     * 获取当前选择的时间
     */
    public ResultDate getSelectDate() {
        // Returns a snapshot of the selection; month and day are lunar values with isLeap
        // meaningful when isLunar is true, otherwise they are Gregorian.
        ResultDate r = new ResultDate();
        r.year = mSelectedYear;
        r.month = mSelectedMonth;
        r.day = mSelectedDay;
        r.hour = mSelectedHour;
        r.isLeap = mIsLeapMonth;
        r.isLunar = mIsLunar;
        return r;
    }

    /**
     * 初始化日期
     */
    public void initDate() {
        Calendar currentDate = Calendar.getInstance();
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH) + 1;
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        int hour = currentDate.get(Calendar.HOUR_OF_DAY);

        // In lunar mode today's Gregorian date is converted first, so the wheels open on today's
        // lunar date.
        if (mIsLunar) {
            mTmpDate.setFields(year, month, day, false);
            CalendarDate lunarDate = LunarCalendar.solarToLunar(mTmpDate);
            initDate(lunarDate.getYear(), lunarDate.getMonth(), lunarDate.getDay(),
                    hour, lunarDate.isLeap());
        } else {
            initDate(year, month, day, hour, false);
        }
    }

    /**
     * Expects month and day in the calendar currently shown (lunar when mIsLunar is set) and hour
     * in 0..23.
     */
    public void initDate(int year, int month, int day, int hour, boolean isLeap) {
        // checkAndModifyDate clamps a year outside 1900..2100 together with its month and day.
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
        mSelectedHour = hour;
        mIsLeapMonth = isLeap;

        // Month and day lists are generated after clamping so they match the final year, and day
        // generation follows month generation because the day count depends on the month.
        checkAndModifyDate();
        generateMonthList();
        generateDayList();
        if (mIsShowHours)
            setItems(mYearItems, mMonthItems, mDayItems, mHourItems, null, 0);
        else
            setItems(mYearItems, mMonthItems, mDayItems, null, null, 0);
        // Positions the wheels with the same index rules the listeners invert: year minus 1900,
        // getMonthIndex, day minus 1 and the hour itself.
        setSelected(mSelectedYear - 1900, getMonthIndex(), mSelectedDay - 1, mSelectedHour, 0);
        // Listeners are attached after setSelected.
        initOnScrollListener();
        initTitle();
    }
}
