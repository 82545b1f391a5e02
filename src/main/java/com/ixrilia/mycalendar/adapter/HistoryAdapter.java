/*
 * Backs the history list with rows that show a year and a description. It also passes the same
 * entries to HistoryDetailActivity, so a tapped row's position opens that entry's detail screen.
 * setItems replaces the contents, copies them into the detail screen's static list and refreshes
 * the list view. getView reuses rows and highlights the entry whose history index matches the one
 * given at construction.
 */
package com.ixrilia.mycalendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.activity.HistoryDetailActivity;
import com.ixrilia.mycalendar.db.HistoryItem;
import com.ixrilia.mycalendar.net.CalendarUtils;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<HistoryItem> items;
    private final int selectedIndex;
    /**
     * A row's tag is its position, which indexes the same list that setItems copies into
     * HistoryDetailActivity.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int index = (Integer) tag;
                HistoryDetailActivity.start(context, index);
            }
        }
    };

    public HistoryAdapter(Context context, int selectedIndex) {
        this.context = context;
        items = new ArrayList<>();
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HistoryItem getItem(int position) {
        // Positions past the end return null, and getView then leaves the row as it is.
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_entry, parent, false);
        }
        HistoryItem entry = getItem(position);
        if (entry != null) {
            convertView.setTag(position);
            // Entries with a date value of 0 get no click listener and blank text.
            if (entry.getDateValue() != 0) {
                convertView.setOnClickListener(clickListener);
                TextView day = convertView.findViewById(R.id.day);
                TextView desc = convertView.findViewById(R.id.description);
                // Negative years go through CalendarUtils.formatEraYear; other years are printed
                // as plain numbers.
                if (entry.getYearValue() < 0) {
                    day.setText(CalendarUtils.formatEraYear(entry.getYearValue(), ""));
                } else {
                    day.setText(String.valueOf(entry.getYearValue()));
                }
                desc.setText(entry.getDescription());
                // The entry whose history index equals selectedIndex is drawn in white.
                boolean selected = selectedIndex == entry.getHistoryIndex();
                day.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.title_background_color));
                desc.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.label_text_color));
            } else {
                convertView.setOnClickListener(null);
                // A recycled row drops the year and title of the entry it showed before.
                ((TextView) convertView.findViewById(R.id.day)).setText("");
                ((TextView) convertView.findViewById(R.id.description)).setText("");
            }
        }
        return convertView;
    }

    /**
     * The detail screen's list is updated before notifyDataSetChanged, so the position tags on
     * redrawn rows match it.
     */
    public void setItems(ArrayList<HistoryItem> items) {
        this.items.clear();
        this.items.addAll(items);
        HistoryDetailActivity.setEntries(items);
        notifyDataSetChanged();
    }
}
