/*
 * Provides the shared machinery for panels that let the user pick a date on a wheel dialog and
 * show it in solar or lunar form. A subclass calls showDialog with its current Calendar. The
 * dialog's OK callback reads the picked ResultDate and passes it to the subclass's onDateSelected,
 * which usually writes it back through fillCalendar as a solar date. The static lunarDate object
 * is overwritten by every conversion here and in subclasses, so each conversion reads its result
 * right after setting the fields. The dialog field holds the open picker and is reset to null
 * whenever it is dismissed.
 */
package com.ixrilia.mycalendar.datepicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.calendar.LunarCalendar;
import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.ColumnWheelDialog;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.DateWheelDialog;
import com.ixrilia.mycalendar.widget.wheelview.base.WheelItem;

import java.util.Calendar;

public abstract class BaseDatePanel {

    protected Activity activity;
    protected ViewGroup container;
    protected LunarCalendar converter;
    /**
     * Captured once at construction; isToday compares against this value, not the current clock.
     */
    protected Calendar today;
    protected DateWheelDialog dialog = null;

    // shared scratch object for solar/lunar conversions
    protected static CalendarDate lunarDate = new CalendarDate();

    public BaseDatePanel(Activity activity, ViewGroup container, LunarCalendar calendarConverter) {
        this.activity = activity;
        this.container = container;
        this.converter = calendarConverter;
        today = Calendar.getInstance();
    }

    /**
     * Converts the calendar's solar day to lunar and joins year name, 年, month name and day name.
     * Calendar.MONTH is zero-based, so January is passed as 1. Years outside the range
     * CalendarUtils supports give an empty string instead of a conversion.
     */
    protected static String formatLunarDate(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        if (CalendarUtils.isYearInRange(year)) {
            lunarDate.setFields(year, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), false);
            CalendarDate result = LunarCalendar.solarToLunar(lunarDate);
            return LunarCalendar.yearName(result) + "年" + LunarCalendar.monthName(result) + LunarCalendar.dayName(result);
        }
        return "";
    }

    /**
     * Ends and closes the dialog only while it is showing, then drops the reference; with no
     * dialog open it does nothing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.exit();
            dialog.dismiss();
            dialog = null;
        }
    }

    protected boolean isToday(Calendar date) {
        return today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Writes a picked date into target as a solar date with minutes and seconds zeroed. A lunar
     * pick, including its leap-month flag, is converted to solar first. The picked month is
     * one-based, so month 3 is set as Calendar month 2.
     */
    protected void fillCalendar(Calendar target, DateWheelDialog.ResultDate resultDate) {
        if (resultDate.isLunar) {
            lunarDate.setFields(resultDate.year, resultDate.month, resultDate.day, resultDate.isLeap);
            CalendarDate solar = LunarCalendar.lunarToSolar(lunarDate);
            target.set(solar.getYear(), solar.getMonth() - 1, solar.getDay(), resultDate.hour, 0, 0);
        } else {
            target.set(resultDate.year, resultDate.month - 1, resultDate.day, resultDate.hour, 0, 0);
        }
    }

    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    /**
     * Seeds the picker with date, converted first to its lunar year, month, day and leap flag when
     * initialLunar is set; the hour is always taken from the solar Calendar.
     */
    protected void showDialog(Calendar date, boolean initialLunar, boolean withTime) {
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        boolean isLeap = false;

        // the wheels start on the lunar date when the dialog opens in lunar mode
        if (initialLunar) {
            lunarDate.setFields(year, month, day, isLeap);
            CalendarDate lunar = LunarCalendar.solarToLunar(lunarDate);
            year = lunar.getYear();
            month = lunar.getMonth();
            day = lunar.getDay();
            isLeap = lunar.isLeap();
        }

        final DateWheelDialog dialog = new DateWheelDialog(activity, initialLunar, withTime);
        // The dialog is shown before its wheels are set, and animation is off only while initDate
        // runs, so the wheels jump straight to the start date.
        dialog.show();
        dialog.setWithAnimation(false);
        dialog.initDate(year, month, day, hour, isLeap);
        dialog.setWithAnimation(true);
        dialog.setTitle(activity.getString(R.string.choose_date));

        ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem> callback = new ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem>() {
            @Override
            public boolean callBack(View target, WheelItem yearItem, WheelItem monthItem, WheelItem dayItem, WheelItem hourItem, WheelItem secondItem) {
                // A click arriving after the dialog was dismissed finds the field null and is
                // ignored.
                if (BaseDatePanel.this.dialog == null) {
                    return false;
                }
                DateWheelDialog.ResultDate result = BaseDatePanel.this.dialog.getSelectDate();
                onDateSelected(result);
                return false;
            }
        };

        dialog.setOKButton(activity.getString(android.R.string.ok), callback);
        // Clearing the field on any dismissal keeps dismissDialog and the OK callback from acting
        // on a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseDatePanel.this.dialog = null;
            }
        });

        // Stored last, after the listeners are attached, replacing any earlier dialog reference.
        this.dialog = dialog;
    }

    protected abstract void onDateSelected(DateWheelDialog.ResultDate date);
}
