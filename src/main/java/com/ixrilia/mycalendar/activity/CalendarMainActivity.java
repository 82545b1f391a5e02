/*
 * Hosts the main screen, a two-tab container that swaps a month calendar fragment and a history
 * fragment inside R.id.main_content, switched by tab clicks or horizontal swipes. onCreate binds
 * the tab views, takes back fragments found by tag, shows tab 0, asks for privacy consent until it
 * has been accepted, and queues an idle task that checks network configuration. currentTab and the
 * two fragment fields are shared by switchTab, the click handler and the swipe handler. A back
 * press may be taken over by a one-time rating prompt whose buttons both close the activity.
 */
package com.ixrilia.mycalendar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilia.mycalendar.MyApplication;
import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.fragment.CalendarFragment;
import com.ixrilia.mycalendar.fragment.TabsFragment;
import com.ixrilia.mycalendar.netconfig.NetConfig;
import com.ixrilia.mycalendar.net.CalendarUtils;

public class CalendarMainActivity extends Activity implements View.OnClickListener {
    /**
     * Starts at -1, which matches no tab, so the first switchTab(0) from onCreate is not skipped
     * by the equality check.
     */
    private int currentTab = -1;
    /**
     * Touch-down point saved by onTouchEvent and compared with the touch-up point to detect a
     * swipe.
     */
    private int downX = 0, downY = 0;
    /**
     * Created on first use by switchTab or found again by tag in onCreate; null means it has not
     * been added to the fragment manager yet.
     */
    private Fragment monthFragment = null;
    private Fragment historyFragment = null;
    private LinearLayout monthTab, historyTab;
    private ImageButton monthIcon, historyIcon;
    private TextView monthLabel, historyLabel;

    /**
     * Returns true when the dialog was shown, so onBackPressed skips normal back handling. The
     * dialog cannot be cancelled, so the user must pick a button, and either button finishes the
     * activity.
     */
    private boolean maybeShowRatingDialog() {
        if (!shouldPromptRating()) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_notice);
        builder.setMessage(R.string.dialog_message_market_rating);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openMarketPage();
                // The activity closes whether or not the store page could be opened.
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
        return true;
    }

    /**
     * A failed launch, such as when no activity handles the intent, is only logged, so the OK
     * button still goes on to finish the activity.
     */
    private void openMarketPage() {
        Intent intent = buildMarketIntent();
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e("CalendarMainActivity", e.toString());
        }
    }

    private Intent buildMarketIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=com.ixrilia.mycalendar"));
        return intent;
    }

    /**
     * Must run after setContentView. The icon and label views are looked up inside their tab
     * containers and are restyled later by switchTab.
     */
    private void bindViews() {
        monthTab = findViewById(R.id.tab_month);
        monthTab.setOnClickListener(this);
        historyTab = findViewById(R.id.tab_history);
        historyTab.setOnClickListener(this);

        monthIcon = monthTab.findViewById(R.id.tab_month_ic);
        monthLabel = monthTab.findViewById(R.id.tab_month_label);
        historyIcon = historyTab.findViewById(R.id.tab_history_ic);
        historyLabel = historyTab.findViewById(R.id.tab_history_label);
    }

    /**
     * A prompt needs every condition to hold: no earlier prompt recorded, an available network, a
     * first-launch age strictly inside the window below, and the store package installed.
     */
    private boolean shouldPromptRating() {
        SharedPreferences pref = getSharedPreferences("my_pref", MODE_PRIVATE);
        boolean hasCommented = pref.getBoolean("market_has_comment", false);
        if (hasCommented || !CalendarUtils.isNetworkAvailable(this)) {
            return false;
        }
        // Only between 2 and 10 days after the first launch
        long validDuration = System.currentTimeMillis() - MyApplication.getFirstEntryTime(this);
        // Both bounds are exclusive. 172800000 ms is 2 × 24 × 3,600,000 and 864000000 ms is 10
        // days, so at exactly 2 days no prompt appears.
        if (validDuration > 172800000L && validDuration < 864000000L) {
            boolean hasMarket = CalendarUtils.isPackageInstalled(this, "com.android.vending");
            if (hasMarket) {
                // The flag is written once a prompt is decided, before the user answers, so Cancel
                // also counts and every later call returns false.
                pref.edit().putBoolean("market_has_comment", true).apply();
            }
            return hasMarket;
        }
        return false;
    }

    /**
     * Reads the default preferences, not my_pref. The dialog appears again on each onCreate until
     * Agree stores privacy_agree.
     */
    private void checkPrivacyAgreement() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAgreed = pref.getBoolean("privacy_agree", false);
        if (isAgreed) {
            return;
        }
        showPrivacyDialog();
    }

    /**
     * Runs when the main looper's queue goes idle. Returning false removes the idle handler, so
     * the configuration check runs once per onCreate.
     */
    protected boolean runIdleTasks() {
        NetConfig nc = new NetConfig(this);
        nc.checkConfigs();
        return false;
    }

    /**
     * Picking the tab that is already current does nothing. Only indices 0 and 1 change fragments;
     * any other value just records currentTab and commits an empty transaction.
     */
    public void switchTab(final int tabIndex) {
        if (currentTab == tabIndex) {
            return;
        }
        currentTab = tabIndex;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        switch (tabIndex) {
            // Hides the other fragment, restyles both tabs, then shows this tab's fragment. On
            // first use the fragment is added under a tag so onCreate can find it after the
            // activity is recreated.
            case 0: {
                if (historyFragment != null) {
                    ft.hide(historyFragment);
                }
                monthIcon.setImageResource(R.drawable.tab_month_on);
                monthLabel.setTextColor(getResources().getColor(R.color.tab_text_on_color));
                historyIcon.setImageResource(R.drawable.tab_history_off);
                historyLabel.setTextColor(getResources().getColor(R.color.tab_text_off_color));

                if (monthFragment == null) {
                    monthFragment = new CalendarFragment();
                    ft.add(R.id.main_content, monthFragment, "month");
                } else {
                    ft.show(monthFragment);
                }
                break;
            }
            case 1: {
                if (monthFragment != null) {
                    ft.hide(monthFragment);
                }
                monthIcon.setImageResource(R.drawable.tab_month_off);
                monthLabel.setTextColor(getResources().getColor(R.color.tab_text_off_color));
                historyIcon.setImageResource(R.drawable.tab_history_on);
                historyLabel.setTextColor(getResources().getColor(R.color.tab_text_on_color));

                if (historyFragment == null) {
                    historyFragment = new TabsFragment();
                    ft.add(R.id.main_content, historyFragment, "history");
                } else {
                    ft.show(historyFragment);
                }
                break;
            }
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved, but
        // then the change may not be restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Refuse stores nothing and only closes the dialog, so the prompt returns on the next
     * onCreate.
     */
    public void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.privacy_dialog_title);
        builder.setMessage(R.string.privacy_dialog_message);
        builder.setPositiveButton(R.string.button_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CalendarMainActivity.this);
                pref.edit().putBoolean("privacy_agree", true).apply();
            }
        });
        builder.setNegativeButton(R.string.button_refuse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.layout_privacy_dialog, null);
        final TextView tvTips = layout.findViewById(R.id.privacy_tips_tv);
        // setFlags replaces every paint flag, which also clears anti-aliasing, so the next line
        // sets it again.
        tvTips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvTips.getPaint().setAntiAlias(true);
        tvTips.setOnClickListener((v) -> {
            WebLinkActivity.start(CalendarMainActivity.this, "", "file:///android_asset/Calendar_ch.html", false);
        });
        AlertDialog dialog = builder.create();
        // Adds the inflated layout, which holds the underlined link, to the dialog before it is
        // shown.
        dialog.setView(layout);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // When the rating prompt appears, the back press is consumed and the activity then closes
        // through the dialog's buttons.
        if (maybeShowRatingDialog()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_month:
                switchTab(0);
                break;
            case R.id.tab_history:
                switchTab(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_main);
        CalendarUtils.setNavigationBarDark(this, true);
        bindViews();
        // Fragments restored from saved state are taken up again, not added a second time.
        monthFragment = getFragmentManager().findFragmentByTag("month");
        historyFragment = getFragmentManager().findFragmentByTag("history");
        switchTab(0);
        checkPrivacyAgreement();
        Looper.myQueue().addIdleHandler(this::runIdleTasks);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Activity.onTouchEvent only receives touches that no view in the layout consumed, so a swipe
     * over a view that handles touches never reaches this method.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        Log.i("dev", "CalendarMainActivity, event:" + action);
        // A horizontal swipe of more than 100px switches between the two tabs
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int endX = (int) event.getX();
                int endY = (int) event.getY();
                int dx = endX - downX;
                int dy = endY - downY;
                int absX = Math.abs(dx);
                int absY = Math.abs(dy);
                // Only gestures that are more horizontal than vertical count. For example, down at
                // (300, 500) and up at (150, 520) gives dx = -150 and dy = 20; |dx| > |dy| and dx
                // < -100, so tab 0 switches to tab 1.
                if (absX > absY) {
                    if (dx > 0) {
                        if (dx > 100 && currentTab == 1) {
                            switchTab(0);
                        }
                    } else {
                        if (dx < -100 && currentTab == 0) {
                            switchTab(1);
                        }
                    }
                }
                break;
        }
        // After the swipe check, the event is still passed on to the default handling.
        return super.onTouchEvent(event);
    }
}
