/*
 * Drives the month calendar screen. Each date picked in the CalendarView is stored as selectedDate
 * and passed to refreshDate, which fills the footer labels with the week of year, the lunar date,
 * festivals, the solar term and the next holiday. refreshDate then starts a DayLoadTask, whose
 * result arrives in onEventLoaded and fills the yi/ji text and the history entry. Title taps, a
 * popup menu and a date-wheel dialog move the calendar to today or to a chosen solar or lunar
 * date. A "history_sync_finish" broadcast reruns refreshDate for the current selection; its
 * receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.ixrilia.mycalendar.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.activity.CalendarMainActivity;
import com.ixrilia.mycalendar.activity.HistoryListActivity;
import com.ixrilia.mycalendar.calendar.CalendarBase;
import com.ixrilia.mycalendar.calendar.CalendarManager;
import com.ixrilia.mycalendar.calendar.LunarCalendar;
import com.ixrilia.mycalendar.db.DayInfo;
import com.ixrilia.mycalendar.db.DayLoadTask;
import com.ixrilia.mycalendar.db.HistoryItem;
import com.ixrilia.mycalendar.db.YijiItem;
import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.model.Holiday;
import com.ixrilia.mycalendar.model.HolidayManager;
import com.ixrilia.mycalendar.model.LunarConverter;
import com.ixrilia.mycalendar.net.BroadcastHelper;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.net.PreferenceStore;
import com.ixrilia.mycalendar.views.CalendarView;
import com.ixrilia.mycalendar.widget.MyScrollView;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.ColumnWheelDialog;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.DateWheelDialog;
import com.ixrilia.mycalendar.widget.wheelview.base.WheelItem;

import java.util.Calendar;

public class CalendarFragment extends Fragment implements CalendarView.OnDatePickedListener,
        CalendarView.OnTitleClickListener, PopupMenu.OnMenuItemClickListener, MyScrollView.LeftRightMoveListener {
    /**
     * These spans are static and shared by every instance. redColorSpan and largeSizeSpan mark the
     * yi label, and the Alt pair marks the ji label in the same builder. Separate objects are
     * needed because setSpan with a span already in that Spannable only moves its range.
     * setTitleText reuses redColorSpan with extraLargeSizeSpan.
     */
    private static final ForegroundColorSpan redColorSpan = new ForegroundColorSpan(Color.parseColor("#FFFF5B5B"));
    private static final RelativeSizeSpan largeSizeSpan = new RelativeSizeSpan(1.5f);
    private static final RelativeSizeSpan largeSizeSpanAlt = new RelativeSizeSpan(1.5f);
    private static final ForegroundColorSpan redColorSpanAlt = new ForegroundColorSpan(Color.parseColor("#FFFF5B5B"));
    private static final RelativeSizeSpan extraLargeSizeSpan = new RelativeSizeSpan(1.72f);
    private View rootView;
    private CalendarMainActivity activity;
    private CalendarView calendarView;
    private LinearLayout footerLayout;
    private TextView tvTitleBar, tvLunarDay, tvNextFestival, tvFestivalDesc, tvMonthInfo;
    /**
     * Set to true in onPause and reset to false in onCreateView, so onResume refreshes the
     * calendar only after a pause.
     */
    private boolean lostFocus;
    /**
     * Stays null until the first onDatePicked. onEventLoaded compares each loaded result against
     * it to drop stale ones.
     */
    private CalendarDate selectedDate;
    private HolidayManager holidayManager = HolidayManager.getInstance();
    private CalendarManager manager = CalendarManager.getInstance();
    /**
     * Non-null only while a date wheel is open. The OK callback reads the chosen date through this
     * field, the dismiss listener clears it, and onDestroy closes it if it is still showing.
     */
    private DateWheelDialog datePickerDialog = null;
    /**
     * Scratch date shared by the picker callback, updateHeader and refreshDate. Each use
     * overwrites all its fields first, so no value carries over from one use to the next.
     */
    private CalendarDate tempDate = new CalendarDate();

    /**
     * Acts only while the fragment is added, because refreshDate needs getString and the inflated
     * views.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("history_sync_finish".equals(intent.getAction())) {
                if (isAdded()) {
                    refreshDate(selectedDate);
                }
            }
        }
    };

    /**
     * Called when the menu is built and again right after the preference is toggled, so the menu
     * item's title always matches the stored setting.
     */
    private String getWeekStartTitle() {
        boolean isMondayStart = PreferenceStore.getFirstDayIsMonday(activity);
        return getString(isMondayStart ? R.string.week_start_title_monday : R.string.week_start_title_sunday);
    }

    /**
     * Calendar.MONTH is zero-based while CalendarView uses months 1 to 12, hence the +1. For
     * example, March 5 gives MONTH 2, which is compared as 3. If the focus date is already today,
     * only a toast is shown.
     */
    private void goToToday() {
        Calendar c = Calendar.getInstance();
        if (calendarView.getFocusYear() == c.get(Calendar.YEAR)
                && calendarView.getFocusMonth() == c.get(Calendar.MONTH) + 1
                && calendarView.getFocusDay() == c.get(Calendar.DAY_OF_MONTH)) {
            Toast.makeText(activity, R.string.already_today, Toast.LENGTH_SHORT).show();
        } else {
            calendarView.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * The title is assembled from the month and date strings between dashes. A tap opens
     * HistoryListActivity only when the container's tag holds a HistoryItem, which onEventLoaded
     * sets.
     */
    private void initEventView() {
        String title = "-- " + getString(R.string.month_desc) + ", " + getString(R.string.date_desc) + " --";
        historyContainer = rootView.findViewById(R.id.history_details);
        historyTitleView = historyContainer.findViewById(R.id.history_title);
        historyDateView = historyContainer.findViewById(R.id.history_summary);
        historyTitleView.setText(title);
        historyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tagObj = historyContainer.getTag();
                if (tagObj instanceof HistoryItem) {
                    HistoryItem item = (HistoryItem) tagObj;
                    HistoryListActivity.start(activity, item.getDateValue(), item.getHistoryIndex());
                }
            }
        });
    }

    /**
     * Animation is switched off while the wheels jump to the calendar's focus date and switched
     * back on afterwards. The dialog is stored in the field only after its listeners are attached.
     */
    private void showDatePicker() {
        DateWheelDialog dw = new DateWheelDialog(activity, false, false);
        dw.show();
        dw.setWithAnimation(false);
        dw.initDate(calendarView.getFocusYear(), calendarView.getFocusMonth(), calendarView.getFocusDay(),
                0, false);
        dw.setWithAnimation(true);
        dw.setTitle(getString(R.string.goto_specific_date));
        dw.setOKButton(getString(android.R.string.ok), new ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem>() {
                    @Override
                    public boolean callBack(View v, WheelItem item1, WheelItem item2,
                            WheelItem item3, WheelItem item4, WheelItem item5) {
                        // After a dismiss the field is null, so a late callback does nothing.
                        if (datePickerDialog == null) {
                            return false;
                        }
                        DateWheelDialog.ResultDate rd = datePickerDialog.getSelectDate();
                        // A lunar pick, with its leap-month flag, goes through tempDate and
                        // lunarToSolar, because CalendarView takes only solar dates.
                        if (rd.isLunar) {
                            tempDate.setFields(rd.year, rd.month, rd.day, rd.isLeap);
                            CalendarDate d = LunarCalendar.lunarToSolar(tempDate);
                            calendarView.setDate(d.getYear(), d.getMonth(), d.getDay());
                        } else {
                            calendarView.setDate(rd.year, rd.month, rd.day);
                        }
                        return false;
                    }
                });
        dw.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                datePickerDialog = null;
            }
        });
        datePickerDialog = dw;
    }

    /**
     * Loads today into tempDate and writes the difference text from today to the given date into
     * the calendar's left title.
     */
    private void updateHeader(final CalendarDate date) {
        Calendar calendar = Calendar.getInstance();
        tempDate.setFields(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), false);
        String dateDesc = CalendarUtils.getDateDifferenceText(activity, tempDate, date);
        calendarView.updateLeftTitle(dateDesc);
    }

    /**
     * festivalInfo starts with the week-of-year text. The lunar festival, the special day and the
     * solar term are then added in that order, each after a space and only when non-empty. The
     * lunar part runs only when the year is in range and the provider is a LunarCalendar. An
     * out-of-range year hides both the lunar label and the next-festival label.
     */
    private void refreshDate(CalendarDate date) {
        StringBuilder festivalInfo = new StringBuilder();
        StringBuilder footerInfo = new StringBuilder();
        festivalInfo.append(getString(R.string.week_of_year, CalendarUtils.getWeekOfYear(date)));

        updateHeader(date);

        int solarYear = date.getYear();
        int solarMonth = date.getMonth();
        int solarDay = date.getDay();

        String lunarTitle = "";
        if (CalendarUtils.isYearInRange(solarYear)) {
            CalendarBase calendarSystem = manager.getProvider();
            if (calendarSystem instanceof LunarCalendar) {
                LunarCalendar lunarProvider = (LunarCalendar) calendarSystem;
                tempDate.setFields(solarYear, solarMonth, solarDay, false);
                CalendarDate lunarCD = LunarCalendar.solarToLunar(tempDate);
                String lunarYear = LunarCalendar.yearName(lunarCD);
                String lunarMonth = LunarCalendar.monthName(lunarCD);
                String lunarDay = LunarCalendar.dayName(lunarCD);
                // Leap months never get a lunar festival.
                String lunarFestival = lunarCD.isLeap() ? "" : lunarProvider.lunarFestival(lunarCD.getYear(), lunarCD.getMonth(), lunarCD.getDay());
                String specialDay = lunarProvider.getSpecialDay(solarYear, solarMonth, solarDay);
                if (!TextUtils.isEmpty(lunarFestival)) {
                    festivalInfo.append(" ").append(lunarFestival);
                }
                if (!TextUtils.isEmpty(specialDay)) {
                    festivalInfo.append(" ").append(specialDay);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.lunar_header_marker)).append(lunarYear);
                // The current hour is passed on, so the text built by buildLunarInfo may change
                // with the time of day as well as the date.
                Calendar now = Calendar.getInstance();
                int currentHour = now.get(Calendar.HOUR_OF_DAY);
                LunarConverter.LunarInfo lunarInfo = LunarConverter.buildLunarInfo(date, lunarCD.getYear(), currentHour, lunarProvider);
                if (lunarInfo != null) {
                    sb.append(" ").append(lunarInfo.yearText).append(" ")
                            .append(lunarInfo.monthText).append(" ").append(lunarInfo.dayText);
                    // A zodiac line for the solar year goes into the footer only when the year in
                    // lunarInfo differs from the lunar year of the date.
                    if (lunarInfo.lunarYear != lunarCD.getYear()) {
                        footerInfo.append(getString(R.string.zodiac_year_line, LunarConverter.getZodiac(solarYear)));
                    }
                }
                // Stays "" when no lunar data is computed, so setTitleText then highlights
                // nothing.
                lunarTitle = lunarMonth + lunarDay;
                tvLunarDay.setText(sb.toString());
                tvLunarDay.setVisibility(View.VISIBLE);
            } else {
                tvLunarDay.setVisibility(View.GONE);
            }
            updateFestival(date);
        } else {
            tvLunarDay.setVisibility(View.GONE);
            tvNextFestival.setVisibility(View.GONE);
        }
        String solarTerm = manager.getSolarTermLabel(date.getYear(), date.getMonth(), date.getDay());
        if (!TextUtils.isEmpty(solarTerm)) {
            festivalInfo.append(" ").append(solarTerm);
        }
        setTitleText(lunarTitle, festivalInfo.toString());
        // The month-info label appears only when the footer text is longer than one character;
        // otherwise it is hidden.
        if (footerInfo.length() > 1) {
            tvMonthInfo.setVisibility(View.VISIBLE);
            tvMonthInfo.setText(footerInfo.toString());
        } else {
            tvMonthInfo.setVisibility(View.GONE);
        }
        // The task loads data for selectedDate and hands its result to onEventLoaded through the
        // method reference.
        new DayLoadTask(activity, selectedDate, this::onEventLoaded).execute();
    }

    /**
     * Shows the holiday found by findHoliday only when it is fewer than 100 days away. For
     * example, 30 shows the label and 150 hides it. The wording depends on whether gd itself is a
     * holiday.
     */
    private void updateFestival(CalendarDate gd) {
        Holiday hi = holidayManager.findHoliday(gd);
        if (hi == null) {
            tvNextFestival.setVisibility(View.GONE);
            return;
        }
        int distance = CalendarUtils.daysBetweenFields(gd, hi.getDate());
        if (distance < 100) {
            if (holidayManager.isHoliday(gd)) {
                tvNextFestival.setText(getString(R.string.days_after_feast, hi.getName(), distance));
            } else {
                tvNextFestival.setText(getString(R.string.days_after, hi.getName(), distance));
            }
            tvNextFestival.setVisibility(View.VISIBLE);
        } else {
            tvNextFestival.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSwipeLeft() {
        // Asks the activity to show the tab at index 1.
        activity.switchTab(1);
    }

    private ViewGroup historyContainer;

    private TextView historyTitleView, historyDateView;

    /**
     * May run after the view is gone, hence the isAdded check. A null result hides both the yi/ji
     * and history views. A result for another date returns early and leaves the current contents
     * as they are.
     */
    public void onEventLoaded(DayInfo dateItem) {
        if (!isAdded()) {
            return;
        }
        if (dateItem == null) {
            tvFestivalDesc.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);
            return;
        }
        if (!dateItem.getDate().equals(selectedDate)) {
            return; // Result belongs to a date that is no longer selected.
        }
        YijiItem yijiItem = dateItem.getYiji();
        if (yijiItem != null) {
            String yi = getString(R.string.yi), ji = getString(R.string.ji);
            // The yi label span covers [0, yi.length()). For example, a 1-character label gets the
            // range [0,1), and the list text follows without styling.
            int offset1 = yi.length();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(yi).append(yijiItem.getYi()).append("\n");
            builder.setSpan(redColorSpan, 0, offset1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(largeSizeSpan, 0, offset1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Set to the builder length after the newline, so the ji span starts at the first
            // character of the second line.
            offset1 = builder.length();
            builder.append(ji).append(yijiItem.getJi());
            builder.setSpan(redColorSpanAlt, offset1, offset1 + ji.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(largeSizeSpanAlt, offset1, offset1 + ji.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            tvFestivalDesc.setText(builder);
            tvFestivalDesc.setVisibility(View.VISIBLE);
        } else {
            tvFestivalDesc.setVisibility(View.GONE);
        }

        HistoryItem item = dateItem.getHistory();
        if (item != null) {
            // The tag is what the container's click listener reads to open the history list.
            historyContainer.setTag(item);
            historyDateView.setText(item.getSummary());
            historyContainer.setVisibility(View.VISIBLE);
        } else {
            historyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses BroadcastHelper, and the receiver must be released with unregisterSyncReceiver, as
     * onDestroy does.
     */
    public void registerSyncReceiver() {
        IntentFilter filter = new IntentFilter("history_sync_finish");
        BroadcastHelper.getInstance(activity).registerReceiver(syncReceiver, filter);
    }

    @Override
    public void onCenterTitleClicked(View view) {
        showDatePicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is cast first because all later setup uses it. The root of the layout must be a
        // MyScrollView, or the cast below throws.
        activity = (CalendarMainActivity) getActivity();
        rootView = inflater.inflate(R.layout.calendar_fragment, container, false);
        ((MyScrollView) rootView).setLeftRightMoveListener(this);
        Calendar c = Calendar.getInstance();
        calendarView = rootView.findViewById(R.id.calendar_view);
        // The calendar opens on today, with months 1-based as in goToToday.
        calendarView.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        calendarView.setPickerMode(0);
        calendarView.setOnDatePickedListener(this);
        calendarView.setOnTitleClickListener(this);
        footerLayout = rootView.findViewById(R.id.calendar_footer);
        tvTitleBar = footerLayout.findViewById(R.id.select_left_label);
        tvLunarDay = footerLayout.findViewById(R.id.select_right_label);
        tvNextFestival = footerLayout.findViewById(R.id.select_festival_label);
        tvFestivalDesc = rootView.findViewById(R.id.select_festival);
        tvMonthInfo = rootView.findViewById(R.id.month_info);
        // Cleared here so that a newly created view does not refresh on its first onResume.
        lostFocus = false;
        initEventView();
        registerSyncReceiver();

        return rootView;
    }

    @Override
    public void onDatePicked(CalendarDate selectedDate) {
        if (isAdded()) {
            this.selectedDate = selectedDate;
            refreshDate(selectedDate);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first, then closes any open wheel dialog with exit followed by dismiss, and
        // clears the field.
        unregisterSyncReceiver();
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.exit();
            datePickerDialog.dismiss();
            datePickerDialog = null;
        }
    }

    @Override
    public void onLeftTitleClicked(View view) {
        goToToday();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The ids match those added in onRightTitleClicked: 0 opens the picker, 1 goes to today, 2
        // toggles the week start. Any other id returns false.
        switch (item.getItemId()) {
            case 0:
                showDatePicker();
                break;
            case 1:
                goToToday();
                break;
            case 2:
                // Flips the stored preference, retitles the item from the new value and tells the
                // calendar to relayout its week.
                boolean isMonday = PreferenceStore.getFirstDayIsMonday(activity);
                PreferenceStore.setFirstDayIsMonday(activity, !isMonday);
                item.setTitle(getWeekStartTitle());
                calendarView.updateWeekFirstDay();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The calendar's cache is cleared on pause, and lostFocus makes onResume refresh it.
        calendarView.clearCache();
        lostFocus = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lostFocus) {
            calendarView.refresh();
        }
    }

    @Override
    public void onRightTitleClicked(View view) {
        // Item ids 0 to 2, each with matching order, are what onMenuItemClick switches on.
        PopupMenu menu = new PopupMenu(activity, view);
        Menu m = menu.getMenu();
        m.add(0, 0, 0, getString(R.string.goto_specific_date));
        m.add(0, 1, 1, getString(R.string.goto_today));
        m.add(0, 2, 2, getWeekStartTitle());
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    /**
     * The festival part gets the red and enlarged spans and is followed by two spaces and then the
     * info text. An empty festival gives zero-length spans, so only plain info text shows.
     */
    public void setTitleText(String festival, String info) {
        final int count = festival.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(festival).append("  ").append(info);
        ssb.setSpan(redColorSpan, 0, count, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(extraLargeSizeSpan, 0, count, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTitleBar.setText(ssb);
    }

    public void unregisterSyncReceiver() {
        BroadcastHelper.getInstance(activity).unregisterReceiver(syncReceiver);
    }

    @Override
    public void onSwipeRight() {
        // Nothing to do on a right swipe.
    }

}
