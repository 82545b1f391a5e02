/*
 * Shows the full text of one history entry, taken from a static list that the history adapter
 * fills. Previous and next buttons step through the list, and a popup menu sets the text size.
 * start passes a position into that list. onCreate binds the views, then loadState reads the
 * position, applies the stored font size and calls showEntry. showEntry clamps the position,
 * updates the title and buttons, and starts a CacheReadTask whose onLoadStart and onLoaded
 * callbacks drive the progress bar, the text and the empty message.
 */
package com.ixrilia.mycalendar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.db.HistoryItem;
import com.ixrilia.mycalendar.netconfig.CacheReadTask;
import com.ixrilia.mycalendar.net.CalendarUtils;

import java.util.ArrayList;

public class HistoryDetailActivity extends Activity implements CacheReadTask.CacheCallback {
    private TextView titleView;
    private TextView menuButton;
    private TextView prevButton;
    private TextView nextButton;
    private ScrollView scrollView;
    private TextView contentView;
    private TextView emptyView;
    private ProgressBar progressBar;

    private int index;
    private SharedPreferences prefs;
    private int[] fontSizes;

    /**
     * Set in onDestroy so that a CacheReadTask finishing after the screen is gone does not touch
     * its views.
     */
    private boolean destroyed;

    /**
     * Shared by all instances and replaced by setEntries. The index from start refers to this
     * list, and an empty list leaves the screen without content.
     */
    private static final ArrayList<HistoryItem> entries = new ArrayList<>();
    /**
     * Menu item ids 0 to 3 are saved as the font_size preference and then used directly as an
     * index into fontSizes.
     */
    private MenuItem.OnMenuItemClickListener fontMenuListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            prefs.edit().putInt("font_size", menuItem.getItemId()).apply();
            applyFontSize();
            return true;
        }
    };

    /**
     * Stops at the last entry: with 5 entries and index 4, nothing happens.
     */
    private void goNext() {
        if (index < entries.size() - 1) {
            index++;
            showEntry();
        }
    }

    private void goPrevious() {
        if (index > 0) {
            index--;
            showEntry();
        }
    }

    private void loadState() {
        destroyed = false;
        Intent data = getIntent();
        index = data.getIntExtra("index", 0);

        // The font size lives in the net_config_file preferences; index 1 is used until the user
        // picks a size.
        prefs = getSharedPreferences("net_config_file", MODE_PRIVATE);
        fontSizes = getResources().getIntArray(R.array.font_sizes);

        applyFontSize();
        showEntry();
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        findViewById(R.id.back_button).setOnClickListener(view -> onBackPressed());
        scrollView = findViewById(R.id.scroll_view);
        contentView = scrollView.findViewById(R.id.message);
        progressBar = scrollView.findViewById(R.id.progress_bar);
        emptyView = scrollView.findViewById(R.id.empty_text);
        prevButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        menuButton = findViewById(R.id.menu_font);

        prevButton.setText(R.string.previous);
        nextButton.setText(R.string.next);
        menuButton.setText(R.string.font_size);

        Drawable dr = getResources().getDrawable(R.drawable.icon_font);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        menuButton.setCompoundDrawables(null, dr, null, null);

        menuButton.setOnClickListener(view -> showFontMenu());
        prevButton.setOnClickListener(view -> goPrevious());
        nextButton.setOnClickListener(view -> goNext());
    }

    /**
     * Out-of-range positions are clamped, so index 9 with 5 entries shows entry 4. The detail text
     * is then fetched by the entry's history index through CacheReadTask, which reports back
     * through onLoadStart and onLoaded.
     */
    private void showEntry() {
        if (entries.size() == 0) {
            return;
        }

        if (index >= entries.size()) {
            index = entries.size() - 1;
        } else if (index < 0) {
            index = 0;
        }

        HistoryItem entry = entries.get(index);

        titleView.setText(entry.getDescription());

        updateNavButtons();

        String url = CalendarUtils.getDetailsUrl(entry.getHistoryIndex());
        String file = CalendarUtils.getDetailsFilePath(this, entry.getHistoryIndex());
        new CacheReadTask(url, file, this).execute();
    }

    /**
     * Copies the elements instead of keeping the caller's list, so later changes to that list do
     * not shift the positions used here.
     */
    public static void setEntries(ArrayList<HistoryItem> list) {
        entries.clear();
        entries.addAll(list);
    }

    private void setEnabledWithAlpha(TextView button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Item ids match their positions, so getItem with the stored size checks the current choice.
     * The group is exclusively checkable, which gives radio-button behaviour.
     */
    private void showFontMenu() {
        PopupMenu menu = new PopupMenu(this, menuButton);
        Menu subMenu = menu.getMenu();
        subMenu.add(0, 0, 0, R.string.font_size_x_small).setOnMenuItemClickListener(fontMenuListener);
        subMenu.add(0, 1, 1, R.string.font_size_small).setOnMenuItemClickListener(fontMenuListener);
        subMenu.add(0, 2, 2, R.string.font_size_normal).setOnMenuItemClickListener(fontMenuListener);
        subMenu.add(0, 3, 3, R.string.font_size_large).setOnMenuItemClickListener(fontMenuListener);
        subMenu.setGroupCheckable(0, true, true);
        subMenu.getItem(prefs.getInt("font_size", 1)).setChecked(true);
        menu.show();
    }

    public static void start(Context context, int index) {
        Intent intent = new Intent(context, HistoryDetailActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * With 5 entries at index 0, previous is disabled and next is enabled. Disabled buttons are
     * drawn at 40% alpha.
     */
    private void updateNavButtons() {
        if (entries.size() == 0) {
            setEnabledWithAlpha(prevButton, false);
            setEnabledWithAlpha(nextButton, false);
            setEnabledWithAlpha(menuButton, false);
        } else {
            setEnabledWithAlpha(menuButton, true);
            setEnabledWithAlpha(prevButton, index > 0);
            setEnabledWithAlpha(nextButton, index < entries.size() - 1);
        }
    }

    private void applyFontSize() {
        int size = prefs.getInt("font_size", 1);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizes[size]);
    }

    @Override
    public void onLoaded(String text) {
        if (destroyed) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        contentView.setText(text);
        // Each newly loaded entry starts scrolled to the top.
        scrollView.scrollTo(0, 0);

        // A null result leaves the text empty and shows the no-data message instead.
        if (text == null) {
            emptyView.setText(R.string.no_history_data);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadStart() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarUtils.setNavigationBarDark(this, true);
        setContentView(R.layout.activity_history_detail);
        bindViews();
        loadState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
