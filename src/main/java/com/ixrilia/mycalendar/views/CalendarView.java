/*
 * Builds a vertical calendar widget from three stacked parts: a title bar with a left label, a
 * centred title with a drop-down arrow, and a right label; a row of weekday names; and a MonthView
 * that draws the days. Most public methods forward straight to the MonthView. The MonthView's
 * date-change callback writes the formatted date back into the centre title. Clicks in the title
 * bar go through one shared click listener to an optional OnTitleClickListener. Whether weeks
 * start on Monday is read from PreferenceStore and must be applied to both the weekday row and the
 * MonthView, which updateWeekFirstDay does after the preference changes.
 */
package com.ixrilia.mycalendar.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.locale.LocaleResources;
import com.ixrilia.mycalendar.render.CellPainter;
import com.ixrilia.mycalendar.theme.ThemeManager;
import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.net.DensityUtils;
import com.ixrilia.mycalendar.net.PreferenceStore;
import com.ixrilia.mycalendar.widget.ArrowDownView;

import java.util.Date;

public class CalendarView extends LinearLayout {

    private MonthView monthView;
    private LinearLayout mWeekTitle;
    private TextView mTitleTV;
    private TextView mLeftTitleTV;
    private TextView mRightTitleTV;
    private OnTitleClickListener mOnTitleClickListener;

    /**
     * Shared by all four title-bar views and dispatched by view id. The arrow and the centre title
     * both map to onCenterTitleClicked. With no OnTitleClickListener set, each case does nothing,
     * so clicks before setOnTitleClickListener are dropped.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.cal_arrow_down:
                case R.id.cal_title:
                    if (mOnTitleClickListener != null) {
                        mOnTitleClickListener.onCenterTitleClicked(v);
                    }
                    break;
                case R.id.cal_show_dialog:
                    if (mOnTitleClickListener != null)
                        mOnTitleClickListener.onLeftTitleClicked(v);
                    break;

                case R.id.cal_right_title:
                    if (mOnTitleClickListener != null)
                        mOnTitleClickListener.onRightTitleClicked(v);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Both come from singletons fetched first in the constructor. They supply colours and the
     * weekday and title strings, so they must be set before setWeekTitleStr runs.
     */
    private ThemeManager mThemeManager;
    private LocaleResources mLangManager;


    /**
     * Delegates to the two-argument constructor, which builds the whole view tree.
     */
    public CalendarView(Context context) {
        this(context, null);
    }


    /**
     * Rebuilds the weekday header from the current week-start preference. Old labels are removed
     * first, so repeated calls such as the one from updateWeekFirstDay replace the labels instead
     * of adding a second set.
     */
    private void setWeekTitleStr() {

        String[] days;
        Context context = getContext();
        boolean isMondayFirst = PreferenceStore.getFirstDayIsMonday(context);
        if (isMondayFirst) {
            days = mLangManager.getMondayFirstLabels();
        } else {
            days = mLangManager.getSundayFirstLabels();
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Every label gets weight 1 and the same params object, so the labels share the row's
        // width equally.
        lp.weight = 1;

        mWeekTitle.removeAllViews();
        for (int i = 0; i < days.length; i++) {
            TextView tv = new TextView(context);
            tv.setText(days[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(mThemeManager.getSelectedTextColor());
            mWeekTitle.addView(tv, lp);
        }
    }

    public interface OnDatePickedListener {
        /**
         * 获取选择的公历日期
         *
         * @param date CalendarDate
         */
        void onDatePicked(CalendarDate date);
    }

    public interface OnTitleClickListener {

        void onCenterTitleClicked(View v);

        void onLeftTitleClicked(View v);

        void onRightTitleClicked(View v);
    }

    /**
     * 清除缓存数据
     */
    public void clearCache() {
        monthView.clearCache();
    }

    public int getFocusDay() {
        return monthView.getFocusDay();
    }

    public int getFocusMonth() {
        return monthView.getFocusMonth();
    }

    public int getFocusYear() {
        return monthView.getFocusYear();
    }

    /**
     * Runs for every event passing down through this view, so the parent is asked not to intercept
     * on each gesture. Whether this view itself intercepts is left to LinearLayout's default.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //请求父控件不要拦截我所有的事件
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * 刷新数据
     */
    public void refresh() {
        monthView.refresh();
    }

    public void setCellPainter(CellPainter painter) {
        monthView.setCellPainter(painter);
    }

    /**
     * Only the month is clamped into 1..12, so 0 becomes 1 and 13 becomes 12; year and day reach
     * MonthView unchanged.
     */
    public void setDate(int year, int month, int day) {

        month = month < 1 ? 1 : month;

        month = month > 12 ? 12 : month;

        monthView.setDate(year, month, day);
    }

    public void setDeferredDisplay(boolean deferred) {
        monthView.setDeferredDisplay(deferred);
    }

    public void setFestivalDisplay(boolean display) {
        monthView.setFestivalDisplay(display);
    }

    public void setHolidayDisplay(boolean display) {
        monthView.setHolidayDisplay(display);
    }


    /**
     * 获取选择的公历日期
     *
     * @param listener OnDatePickedListener
     */
    public void setOnDatePickedListener(OnDatePickedListener listener) {
        // picker mode 0 is the single-date mode
        if (monthView.getPickerMode() != 0) {
            // Registering while any other picker mode is set fails at once, so any setPickerMode
            // call must leave the mode at 0 before this listener is added.
            throw new RuntimeException("Current DPMode does not SINGLE! Please call setMode set DPMode to SINGLE!");
        } else {
            monthView.setOnDatePickedListener(listener);
        }
    }

    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {

        mOnTitleClickListener = onTitleClickListener;
    }

    public void setPickerMode(int mode) {
        monthView.setPickerMode(mode);
    }

    public void setTodayDisplay(boolean display) {
        monthView.setTodayDisplay(display);
    }

    /**
     * The constructor never gives the left label any text; it gets text only from this method.
     */
    public void updateLeftTitle(String aTitle) {
        mLeftTitleTV.setText(aTitle);
    }


    /**
     * 更新周起始日
     */
    public void updateWeekFirstDay() {

        // The header and the MonthView are both updated from one fresh preference read, and the
        // MonthView cache is cleared before invalidate so the next draw starts without it.
        setWeekTitleStr();
        Context context = this.getContext();
        monthView.setIsMondayFirst(PreferenceStore.getFirstDayIsMonday(context));
        monthView.clearCache();
        this.invalidate();
    }


    /**
     * Builds the children in the order they stack: title bar, weekday row, MonthView. The theme
     * and locale singletons are fetched first because every later step reads colours or strings
     * from them.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThemeManager = ThemeManager.getInstance();
        mLangManager = LocaleResources.getInstance();
        this.setOrientation(VERTICAL);
        Resources res = context.getResources();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout title = new RelativeLayout(context);

        int padding = res.getDimensionPixelSize(R.dimen.cal_title_padding);

        title.setBackgroundColor(mThemeManager.getTodayColor());
        title.setPadding(padding, padding, padding, padding);
        // Left label: vertically centred at the parent's start edge, which is the RelativeLayout
        // default position.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout.LayoutParams bigLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bigLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        int width = res.getDimensionPixelSize(R.dimen.arrow_width);
        int height = res.getDimensionPixelSize(R.dimen.arrow_height);
        // The arrow has a fixed size from dimensions and is placed to the right of the view with
        // id cal_title, so mTitleTV must carry that id.
        RelativeLayout.LayoutParams downLP = new RelativeLayout.LayoutParams(width, height);
        downLP.addRule(RelativeLayout.RIGHT_OF, R.id.cal_title);
        downLP.addRule(RelativeLayout.CENTER_VERTICAL);
        // setMarginStart exists only from API 17, so on older devices the arrow sits directly
        // against the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int margin = res.getDimensionPixelSize(R.dimen.arrow_margin);
            downLP.setMarginStart(margin);
        }

        RelativeLayout.LayoutParams showLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        showLP.addRule(RelativeLayout.CENTER_VERTICAL);
        showLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        mLeftTitleTV = new TextView(context);
        mLeftTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mLeftTitleTV.setTextColor(mThemeManager.getSelectedTextColor());
        // This id makes the shared click listener call onLeftTitleClicked.
        mLeftTitleTV.setId(R.id.cal_show_dialog);
        mLeftTitleTV.setOnClickListener(mOnClickListener);


        mTitleTV = new TextView(context);
        mTitleTV.setId(R.id.cal_title);
        // The size is a pixel dimension, hence COMPLEX_UNIT_PX, unlike the sp sizes of the side
        // labels.
        mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.cal_title_size));
        mTitleTV.setTextColor(mThemeManager.getSelectedTextColor());
        mTitleTV.setOnClickListener(mOnClickListener);


        ArrowDownView arrowDown = new ArrowDownView(context, mThemeManager.getSelectedTextColor());
        arrowDown.setId(R.id.cal_arrow_down);
        arrowDown.setOnClickListener(mOnClickListener);


        mRightTitleTV = new TextView(context);
        mRightTitleTV.setText(mLangManager.getCalendarTitle());
        mRightTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mRightTitleTV.setTextColor(mThemeManager.getSelectedTextColor());
        mRightTitleTV.setId(R.id.cal_right_title);
        mRightTitleTV.setOnClickListener(mOnClickListener);


        title.addView(mLeftTitleTV, rllp);
        title.addView(mTitleTV, bigLP);
        title.addView(arrowDown, downLP);
        title.addView(mRightTitleTV, showLP);

        this.addView(title, lp);

        mWeekTitle = new LinearLayout(context);
        mWeekTitle.setBackgroundColor(mThemeManager.getTodayColor());
        mWeekTitle.setOrientation(HORIZONTAL);
        // Vertical padding of 5 dp, converted to pixels for the device density.
        padding = DensityUtils.dpToPx(context, 5.0F);
        mWeekTitle.setPadding(0, padding, 0, padding);
        // Needs mWeekTitle created just above, since it fills that row.
        setWeekTitleStr();
        this.addView(mWeekTitle, lp);

        monthView = new MonthView(context);
        monthView.setOnDateChangeListener(new MonthView.OnDateChangeListener() {

            @Override
            public void onDateChange(int year, int month, int day) {

                // java.util.Date counts years from 1900 and months from 0, so year 2024, month 3,
                // day 5 becomes Date(124, 2, 5), which is 5 March 2024.
                Date date = new Date(year - 1900, month - 1, day);
                mTitleTV.setText(CalendarUtils.getDateFormat(0).format(date));
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The top margin of 12 is in raw pixels.
        params.setMargins(0, 12, 0, 0);
        this.addView(monthView, params);

        // Sets the MonthView's initial week start from the same preference the weekday row already
        // used in setWeekTitleStr.
        boolean isMondayFirst = PreferenceStore.getFirstDayIsMonday(getContext());
        monthView.setIsMondayFirst(isMondayFirst);
    }

}
