/*
 * Shows two dates, each as solar or lunar text, and the distance between them as
 * years-months-days, total months and days, whole days and whole hours. Tapping either row sets
 * selectedIndex and opens the shared picker without an hour wheel. onDateSelected writes the pick
 * into that Calendar, persists it and recomputes every view. Both dates are kept at midnight, and
 * they and their lunar flags are restored from PreferenceStore on construction, falling back to
 * the current day.
 */
package com.ixrilia.mycalendar.datepicker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.calendar.LunarCalendar;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.net.PreferenceStore;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.DateWheelDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateRangePanel extends BaseDatePanel implements View.OnClickListener {

    private Calendar startDate;
    private Calendar endDate;
    private boolean startLunar;
    private boolean endLunar;
    /**
     * 1 while the start row's picker is open, 2 for the end row; any value other than 1 is handled
     * as the end.
     */
    private int selectedIndex;

    private TextView startView;
    private TextView endView;
    private TextView yearsView;
    private TextView monthsView;
    private TextView daysView;
    private TextView hoursView;

    public DateRangePanel(Activity activity, ViewGroup container, LunarCalendar calendarConverter) {
        super(activity, container, calendarConverter);

        // Both rows share one layout: second_text holds a fixed label and first_text the date.
        final View startRow = container.findViewById(R.id.row2_texts);
        final View endRow = container.findViewById(R.id.row3_texts);

        TextView tempView = startRow.findViewById(R.id.second_text);
        tempView.setText(R.string.minusDate1);

        tempView = endRow.findViewById(R.id.second_text);
        tempView.setText(R.string.minusDate2);

        this.startView = startRow.findViewById(R.id.first_text);
        this.endView = endRow.findViewById(R.id.first_text);
        this.yearsView = container.findViewById(R.id.convert_result1);
        this.monthsView = container.findViewById(R.id.convert_result2);
        this.daysView = container.findViewById(R.id.convert_result3);
        this.hoursView = container.findViewById(R.id.convert_result4);

        // Views are bound first because initialize ends by filling them.
        initialize();

        startRow.setOnClickListener(this);
        endRow.setOnClickListener(this);
    }

    private void initialize() {
        this.startDate = Calendar.getInstance();
        this.endDate = Calendar.getInstance();

        // With nothing stored, the current time passed as the default comes back, so the date
        // becomes today.
        startDate.setTimeInMillis(PreferenceStore.getMinusInputDate1(activity, startDate.getTimeInMillis()));
        endDate.setTimeInMillis(PreferenceStore.getMinusInputDate2(activity, endDate.getTimeInMillis()));

        // Zeroes hour, minute and second so the difference is measured between midnights.
        startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Stored lunar flags count only under a Chinese locale; elsewhere both dates display as
        // solar.
        if (CalendarUtils.isChineseLocale()) {
            this.startLunar = PreferenceStore.getMinusInput1IsLunar(activity, false);
            this.endLunar = PreferenceStore.getMinusInput2IsLunar(activity, false);
        } else {
            this.startLunar = false;
            this.endLunar = false;
        }
        updateViews();
    }

    private void updateViews() {
        // The calendar-field difference feeds the first two lines, while millis feeds the day and
        // hour totals.
        CalendarUtils.DateDifference diff = CalendarUtils.dateDifference(endDate, startDate);
        // absolute difference plus a two-second margin
        if (diff.millis < 0) {
            diff.millis *= -1L;
        }
        // Example: a span one second short of ten days, 863,999,000 ms, becomes 864,001,000 ms and
        // shows as 10 days and 240 hours.
        diff.millis += 2000;

        SimpleDateFormat dateFormat = CalendarUtils.getDateFormat(1);
        if (startLunar) {
            startView.setText(formatLunarDate(startDate));
        } else {
            startView.setText(dateFormat.format(new Date(startDate.getTimeInMillis())));
        }

        if (endLunar) {
            endView.setText(formatLunarDate(endDate));
        } else {
            endView.setText(dateFormat.format(new Date(endDate.getTimeInMillis())));
        }

        yearsView.setText(activity.getString(R.string.date_difference_years,
                diff.date.getYear(), diff.date.getMonth(), diff.date.getDay()));

        // Years fold into the month total: 1 year 2 months 3 days shows as 14 months 3 days.
        monthsView.setText(activity.getString(R.string.date_difference_months,
                diff.date.getYear() * 12 + diff.date.getMonth(), diff.date.getDay()));

        daysView.setText(activity.getString(R.string.date_difference_days,
                diff.millis / 86400000L));

        hoursView.setText(activity.getString(R.string.date_difference_hours,
                diff.millis / 3600000L));
    }

    @Override
    protected void onDateSelected(DateWheelDialog.ResultDate date) {
        if (selectedIndex == 1) {
            this.startLunar = date.isLunar;
            // Forces the start to midnight before fillCalendar reads the hour.
            date.hour = 0;
            fillCalendar(startDate, date);
            // Picking today clears the stored entry instead of saving it, so the next construction
            // falls back to the current day.
            if (isToday(startDate)) {
                PreferenceStore.clearMinusInput1(activity);
            } else {
                PreferenceStore.setMinusInput1IsLunar(activity, this.startLunar);
                PreferenceStore.setMinusInputDate1(activity, startDate.getTimeInMillis());
            }
        } else {
            this.endLunar = date.isLunar;
            // The end date goes to midnight too: the picker has no hour wheel.
            date.hour = 0;
            fillCalendar(endDate, date);
            if (isToday(endDate)) {
                PreferenceStore.clearMinusInput2(activity);
            } else {
                PreferenceStore.setMinusInput2IsLunar(activity, endLunar);
                PreferenceStore.setMinusInputDate2(activity, endDate.getTimeInMillis());
            }
        }

        updateViews();
    }

    @Override
    public void onClick(View v) {
        // selectedIndex is set here before the picker opens and is read later when its OK button
        // fires.
        switch (v.getId()) {
            case R.id.row2_texts:
                selectedIndex = 1;
                showDialog(startDate, startLunar, false);
                break;
            case R.id.row3_texts:
                selectedIndex = 2;
                showDialog(endDate, endLunar, false);
                break;
        }
    }
}
