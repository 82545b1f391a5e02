/*
 * Shows one date and hour converted between solar and lunar: the lunar names, festivals,
 * LunarConverter's year, month, day and hour texts, and the text describeElements gives for their
 * pillars. The main row shows solar text or the lunar name plus hour, depending on solarMode.
 * Tapping it opens the wheel picker, with an hour wheel, in that same calendar. A pick updates
 * baseDate through fillCalendar, sets solarMode to match the wheels used, persists both and
 * redraws every view.
 */
package com.ixrilia.mycalendar.datepicker;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.calendar.LunarCalendar;
import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.model.LunarConverter;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.net.PreferenceStore;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.DateWheelDialog;

import java.util.Calendar;
import java.util.Date;

public class SingleDatePanel extends BaseDatePanel {

    private Calendar baseDate;
    /**
     * True when the main row shows the solar date, and it opens the picker on
     * solar wheels.
     */
    private boolean solarMode;
    private TextView mainView;
    private TextView solarView;
    private TextView infoView;
    private TextView ganZhiView;
    private TextView extraView;

    public SingleDatePanel(Activity activity, ViewGroup container, LunarCalendar calendarConverter) {
        super(activity, container, calendarConverter);

        final View row1 = container.findViewById(R.id.row1_texts);
        this.mainView = row1.findViewById(R.id.first_text);
        this.solarView = container.findViewById(R.id.convert_result1);
        this.infoView = container.findViewById(R.id.convert_result2);
        this.ganZhiView = container.findViewById(R.id.convert_result3);
        this.extraView = container.findViewById(R.id.convert_result4);

        row1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing !solarMode opens the picker in the calendar the main row is showing,
                // with the hour wheel included.
                showDialog(baseDate, !solarMode, true);
            }
        });
        initialize();
    }

    private void initialize() {
        this.baseDate = Calendar.getInstance();
        // Falls back to the current time when nothing is stored; the hour is kept because it feeds
        // the hour text.
        this.baseDate.setTimeInMillis(PreferenceStore.getConvertInputDate(activity, this.baseDate.getTimeInMillis()));
        // Defaults to solar display when no preference exists, and is read whatever the locale.
        this.solarMode = PreferenceStore.getConvertIsGregorianLunar(activity, true);
        updateViews();
    }

    private void updateViews() {
        int year = baseDate.get(Calendar.YEAR);
        int month = baseDate.get(Calendar.MONTH) + 1;
        int day = baseDate.get(Calendar.DAY_OF_MONTH);
        int hour = baseDate.get(Calendar.HOUR_OF_DAY);

        boolean isLeap = false;
        // The shared scratch object gets the solar fields before conversion and is also passed to
        // buildLunarInfo below.
        lunarDate.setFields(year, month, day, isLeap);

        CalendarDate lunarResult = LunarCalendar.solarToLunar(lunarDate);
        String yearName = LunarCalendar.yearName(lunarResult);
        String monthName = LunarCalendar.monthName(lunarResult);
        String dayName = LunarCalendar.dayName(lunarResult);

        // Lunar festivals are looked up only for non-leap months; a leap month gets an empty
        // string.
        String lunarFestival = lunarResult.isLeap() ? "" : converter.lunarFestival(lunarResult.getYear(), lunarResult.getMonth(), lunarResult.getDay());
        String solarFestival = converter.solarFestival(year, month, day);

        StringBuilder line2 = new StringBuilder();
        StringBuilder line3 = new StringBuilder();
        LunarConverter.LunarInfo info = LunarConverter.buildLunarInfo(lunarDate, lunarResult.getYear(), hour, converter);

        // When buildLunarInfo returns null, both extra lines stay empty and extraView keeps what
        // it showed before.
        if (info != null) {
            line2.append(info.yearText).append(" ");
            line2.append(info.monthText).append(" ");
            line2.append(info.dayText).append(" ");
            line2.append(info.hourText);

            // Keeps the first two characters of each text for ganZhiView.
            line3.append(info.yearText.substring(0, 2)).append(" ");
            line3.append(info.monthText.substring(0, 2)).append(" ");
            line3.append(info.dayText.substring(0, 2)).append(" ");
            line3.append(info.hourText.substring(0, 2));
        }

        // mainText starts as the lunar name; in lunar mode the hour is appended before it is
        // copied to the main row, so infoView's first line matches the main row.
        StringBuilder mainText = new StringBuilder();
        mainText.append(yearName).append("年").append(monthName).append(dayName);

        // solarView always shows this text, whichever mode the main row is in.
        String solarDateText = CalendarUtils.getDateFormat(2).format(new Date(baseDate.getTimeInMillis()));
        if (solarMode) {
            this.mainView.setText(solarDateText);
        } else {
            mainText.append(" ").append(hour).append(activity.getString(R.string.hour));
            this.mainView.setText(mainText.toString());
        }
        this.solarView.setText(solarDateText);

        mainText.append("\n");
        mainText.append(line2);

        if (!TextUtils.isEmpty(lunarFestival)) {
            mainText.append(" ").append(lunarFestival);
        }

        if (!TextUtils.isEmpty(solarFestival)) {
            mainText.append(" ").append(solarFestival);
        }

        infoView.setText(mainText.toString());
        ganZhiView.setText(line3.toString());

        if (info != null) {
            extraView.setText(LunarConverter.describeElements(info.pillars));
        }
    }

    @Override
    protected void onDateSelected(DateWheelDialog.ResultDate date) {
        // Picking on lunar wheels makes the main row show lunar text.
        this.solarMode = !date.isLunar;
        // The hour comes from the picker's hour wheel, since this panel opens it with time.
        fillCalendar(baseDate, date);
        // A pick on today is not saved; the stored input is cleared instead.
        if (isToday(baseDate)) {
            PreferenceStore.clearConvertInput(activity);
        } else {
            PreferenceStore.setConvertInputDate(activity, baseDate.getTimeInMillis());
            PreferenceStore.setConvertIsGregorianLunar(activity, solarMode);
        }

        updateViews();
    }
}
