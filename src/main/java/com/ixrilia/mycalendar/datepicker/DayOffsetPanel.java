/*
 * Adds or subtracts a typed number of days from a chosen base date and shows the resulting solar
 * date, plus its lunar date under a Chinese locale. Typing in the offset field, the later/before
 * menu and picks from the wheel dialog all post updateRunnable on the input view, which redraws
 * the base date and the result half a second later. The base date and its lunar display flag come
 * from PreferenceStore, while offset and sign restart at zero and later on each construction.
 * dismissDialog also detaches the text watcher and cancels pending redraws.
 */
package com.ixrilia.mycalendar.datepicker;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.calendar.LunarCalendar;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.net.PreferenceStore;
import com.ixrilia.mycalendar.widget.wheelview.Dialog.DateWheelDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DayOffsetPanel extends BaseDatePanel {

    private Calendar baseDate;
    private boolean lunarMode;
    /**
     * True for later, which adds days; false for before, which subtracts them.
     */
    private boolean offsetPositive;
    /**
     * Signed offset last applied to the result; a failed parse leaves the previous value.
     */
    private int dayOffset;
    private TextView baseDateView;
    private EditText offsetInput;
    private TextView resultView;
    private TextView signView;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Removing before reposting debounces typing: one redraw runs, 500 ms after the last
            // change.
            offsetInput.removeCallbacks(updateRunnable);
            offsetInput.postDelayed(updateRunnable, 500);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Ids match the popup built in the constructor: 0 is later, 1 is before.
            switch (item.getItemId()) {
                case 0:
                    offsetPositive = true;
                    signView.setText(R.string.time_later);
                    offsetInput.postDelayed(updateRunnable, 500);
                    break;
                case 1:
                    offsetPositive = false;
                    signView.setText(R.string.time_before);
                    offsetInput.postDelayed(updateRunnable, 500);
                    break;
            }
            return false;
        }
    };

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateViews();
        }
    };

    public DayOffsetPanel(Activity activity, ViewGroup container, LunarCalendar calendarConverter) {
        super(activity, container, calendarConverter);

        final View baseDateRow = container.findViewById(R.id.row1_texts);
        // INVISIBLE hides the base row's label slot but keeps its space in the layout.
        baseDateRow.findViewById(R.id.second_text).setVisibility(View.INVISIBLE);
        this.baseDateView = baseDateRow.findViewById(R.id.first_text);

        this.offsetInput = container.findViewById(R.id.day_offset);
        this.resultView = container.findViewById(R.id.result);

        final View signRow = container.findViewById(R.id.time_sign);
        this.signView = container.findViewById(R.id.sign);

        // initialize writes to signView and the other views, so they are bound first; listeners
        // are attached afterwards.
        initialize();

        baseDateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(baseDate, lunarMode, false);
            }
        });

        signRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(activity, signView);
                Menu menu = popupMenu.getMenu();
                // Before is added first, but its order argument of 1 places it below later, which
                // has order 0.
                menu.add(0, 1, 1, activity.getString(R.string.time_before));
                menu.add(0, 0, 0, activity.getString(R.string.time_later));
                popupMenu.setOnMenuItemClickListener(menuListener);
                popupMenu.show();
            }
        });

        offsetInput.addTextChangedListener(textWatcher);
    }

    private void initialize() {
        this.baseDate = Calendar.getInstance();
        // Falls back to the current time when no base date is stored; the time of day is kept as
        // stored.
        this.baseDate.setTimeInMillis(PreferenceStore.getAddInputDate(activity, this.baseDate.getTimeInMillis()));

        if (CalendarUtils.isChineseLocale()) {
            // Lunar display is restored only under a Chinese locale.
            this.lunarMode = PreferenceStore.getAddInputIsLunar(activity, false);
        } else {
            this.lunarMode = false;
        }

        dayOffset = 0;
        offsetPositive = true;
        signView.setText(R.string.time_later);
        updateViews();
    }

    private void updateViews() {
        SimpleDateFormat dateFormat = CalendarUtils.getDateFormat(1);
        if (lunarMode) {
            baseDateView.setText(formatLunarDate(baseDate));
        } else {
            baseDateView.setText(dateFormat.format(new Date(baseDate.getTimeInMillis())));
        }

        String input = offsetInput.getText().toString();
        // The base row has already been redrawn; only the result falls back to the prompt when the
        // field is empty.
        if (TextUtils.isEmpty(input)) {
            resultView.setText(activity.getString(R.string.please_input_offset));
            return;
        }

        try {
            // Integer.valueOf accepts a leading minus, so "-5" with "before" becomes +5. On a
            // parse failure, including values beyond int range, the prompt is shown instead of a
            // result.
            dayOffset = Integer.valueOf(input);
            if (!offsetPositive) {
                dayOffset *= -1;
            }
        } catch (Exception ignored) {
            Toast.makeText(activity, R.string.please_input_offset, Toast.LENGTH_SHORT).show();
            resultView.setText(activity.getString(R.string.please_input_offset));
            return;
        }

        // A copy is moved so baseDate itself is never changed by the offset.
        Calendar result = Calendar.getInstance();
        // Whole calendar days are added, so a daylight-saving change does not shift the date.
        result.setTimeInMillis(baseDate.getTimeInMillis());
        result.add(Calendar.DATE, dayOffset);
        String resultText = dateFormat.format(new Date(result.getTimeInMillis()));
        // The lunar line is empty when the result's year is outside the range formatLunarDate
        // supports.
        if (CalendarUtils.isChineseLocale()) {
            resultText += "\n";
            resultText += formatLunarDate(result);
        }

        resultView.setText(resultText);
    }

    @Override
    protected void onDateSelected(DateWheelDialog.ResultDate date) {
        this.lunarMode = date.isLunar;
        fillCalendar(baseDate, date);

        // Selecting today clears the stored entry so the next construction defaults to the current
        // time.
        if (isToday(baseDate)) {
            PreferenceStore.clearAddInput(activity);
        } else {
            PreferenceStore.setAddInputDate(activity, baseDate.getTimeInMillis());
            PreferenceStore.setAddInputIsLunar(activity, lunarMode);
        }

        // The redraw goes through the same delayed runnable that typing uses.
        offsetInput.postDelayed(updateRunnable, 500);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        this.offsetInput.removeTextChangedListener(textWatcher);
        offsetInput.removeCallbacks(updateRunnable);
    }
}
