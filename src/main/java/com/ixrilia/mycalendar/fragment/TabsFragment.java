/*
 * Builds a date-tools screen with a TabIndicator above a list of BaseDatePanel views. initTabs
 * creates the panels in tab order, adding a single-date panel only when the app's calendar
 * provider is a LunarCalendar. onTabItemClick shows the clicked panel and hides the rest, and
 * onDestroy asks each panel to dismiss its dialog. An underlined agreement label opens the
 * activity's privacy dialog.
 */
package com.ixrilia.mycalendar.fragment;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.activity.CalendarMainActivity;
import com.ixrilia.mycalendar.calendar.CalendarBase;
import com.ixrilia.mycalendar.calendar.CalendarManager;
import com.ixrilia.mycalendar.calendar.LunarCalendar;
import com.ixrilia.mycalendar.datepicker.BaseDatePanel;
import com.ixrilia.mycalendar.datepicker.DateRangePanel;
import com.ixrilia.mycalendar.datepicker.DayOffsetPanel;
import com.ixrilia.mycalendar.datepicker.SingleDatePanel;
import com.ixrilia.mycalendar.widget.tab.TabIndicator;

import java.util.ArrayList;

/**
 * Tool screen with a tab indicator over date panels. Tab index i always shows panels.get(i).
 */
public class TabsFragment extends Fragment implements TabIndicator.OnTabItemClickListener {
    private CalendarMainActivity activity;
    /**
     * Holds the app's provider when it is a LunarCalendar; otherwise holds a new LunarCalendar, so
     * the range and offset panels always receive one.
     */
    protected LunarCalendar calendarProvider;
    private TabIndicator tabIndicator;
    private View fragTabDate;
    private CalendarManager manager = CalendarManager.getInstance();
    /**
     * Filled once by initTabs; its order is the tab order.
     */
    private ArrayList<BaseDatePanel> panels = new ArrayList<BaseDatePanel>();

    private void initAgreementLink() {
        TextView tvAgreement = fragTabDate.findViewById(R.id.date_fragment_current);
        // setFlags replaces every paint flag with underline alone, so antialiasing is switched
        // back on afterwards.
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAgreement.getPaint().setAntiAlias(true);
        tvAgreement.setText(R.string.agreement);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showPrivacyDialog();
            }
        });
    }

    /**
     * Tab positions and the order of panels must agree. With a LunarCalendar provider there are
     * three tabs with the single-date panel at 0. Otherwise there are two tabs with the range
     * panel at 0.
     */
    private void initTabs() {
        tabIndicator = fragTabDate.findViewById(R.id.date_fragment_tabs);
        CalendarBase tmpProvider = manager.getProvider();
        // tabCount is passed to every addTab call, so it must be final before the first tab is
        // added: 3 with a lunar provider, 2 otherwise.
        int offset = 0, tabCount = 3;
        if (tmpProvider instanceof LunarCalendar) {
            calendarProvider = (LunarCalendar) tmpProvider;
            SingleDatePanel singleDate = new SingleDatePanel(activity,
                    fragTabDate.findViewById(R.id.single_date_panel), calendarProvider);
            panels.add(singleDate);
            tabIndicator.addTab(0, getString(R.string.date_fragment_single), 0, tabCount); // Add the first.
            offset = 1;
        } else {
            tabCount = 2;
            calendarProvider = new LunarCalendar();
            // Without a lunar provider the single-date layout is hidden and no panel object is
            // made for it.
            fragTabDate.findViewById(R.id.single_date_panel).setVisibility(View.GONE);
        }
        DateRangePanel dateRange = new DateRangePanel(activity,
                fragTabDate.findViewById(R.id.date_range_panel), calendarProvider);
        DayOffsetPanel dateCalc = new DayOffsetPanel(activity,
                fragTabDate.findViewById(R.id.day_offset_panel), calendarProvider);

        panels.add(dateRange);
        panels.add(dateCalc);

        // offset moves the range and offset tabs past the single-date tab. They sit at 1 and 2
        // with a lunar provider, and at 0 and 1 otherwise.
        tabIndicator.addTab(offset, getString(R.string.make_appointment), 0, tabCount);
        tabIndicator.addTab(offset + 1, getString(R.string.make_plan), 0, tabCount);
        tabIndicator.setOnTabItemClickListener(this);
        tabIndicator.setCurrentItem(0);
    }

    /*
     * Shows only the panel of the clicked tab and hides the others.
     */
    @Override
    public void onTabItemClick(View v, int index) {
        for (int i = 0; i < panels.size(); i++) {
            panels.get(i).setContainerVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (CalendarMainActivity) getActivity();
        fragTabDate = inflater.inflate(R.layout.date_fragment, container, false);
        initTabs();
        initAgreementLink();
        return fragTabDate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses each panel's dialog so none stays open after the fragment is destroyed.
        for (BaseDatePanel f : panels) {
            f.dismissDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
