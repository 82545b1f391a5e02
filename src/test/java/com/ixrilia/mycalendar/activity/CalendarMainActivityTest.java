/*
 * Exercises CalendarMainActivity under Robolectric: first-launch state and the sync job, fragments
 * after recreation, the privacy dialog and the rating prompt on back press. Each launch goes
 * through TestSupport.launch, which waits for the stub-server sync. Several tests launch more than
 * once within one test and rely on SharedPreferences ("my_pref" and the default preferences)
 * keeping what the earlier launch wrote. click idles the main looper after each tap, so work that
 * listeners post runs before the assertions.
 */
package com.ixrilia.mycalendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.ixrilia.mycalendar.MyApplication;
import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.TestSupport;
import com.ixrilia.mycalendar.fragment.CalendarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarMainActivityTest {
    /**
     * Milliseconds in a day, 86,400,000; the final L makes the last multiplication long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences myPref() {
        return app.getSharedPreferences("my_pref", Context.MODE_PRIVATE);
    }

    /**
     * performClick runs the listener at once, but anything it posts to the main handler only runs
     * on idle.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CalendarMainActivity launch() {
        return TestSupport.launch();
    }

    /**
     * A second launch must leave first_entry_time unchanged, so the app writes it only when it is
     * absent; job 1001 must be periodic, persisted and due every 12 h, which is 43,200,000 ms.
     */
    @Test
    public void startShowsMonthTabStoresFirstEntryAndSchedulesSync() {
        assertTrue(app instanceof MyApplication);
        CalendarMainActivity activity = launch();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_content) instanceof CalendarFragment);
        long firstEntry = myPref().getLong("first_entry_time", 0);
        assertTrue(firstEntry > 0);
        launch();
        assertEquals(firstEntry, myPref().getLong("first_entry_time", 0));

        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1001);
        assertNotNull(job);
        assertTrue(job.isPeriodic());
        assertTrue(job.isPersisted());
        assertEquals(12 * 3600 * 1000L, job.getIntervalMillis());
    }

    @Test
    public void recreatedActivityTakesUpItsRestoredFragments() {
        launch();
        // A separate controller drives recreate, because launch returns only the activity;
        // switching to tab 1 adds the second fragment before the activity is recreated.
        ActivityController<CalendarMainActivity> controller = Robolectric.buildActivity(CalendarMainActivity.class).setup();
        controller.get().switchTab(1);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = controller.get().getFragmentManager().getFragments();
        // Exactly two fragments after recreation means the restored ones were taken up rather than
        // added again, and the calendar fragment stays the visible one.
        assertEquals(2, fragments.size());
        assertTrue(fragments.get(0) instanceof CalendarFragment);
        assertFalse(fragments.get(0).isHidden());
        assertTrue(fragments.get(1).isHidden());
    }

    /**
     * The dialog returns on every launch until the positive button stores privacy_agree; the
     * negative button must leave the key absent, not store false.
     */
    @Test
    public void privacyDialogShowsUntilAgreedAndLinksToThePolicyPage() throws Exception {
        CalendarMainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.privacy_dialog_title), shadowOf(dialog).getTitle().toString());

        click(dialog.findViewById(R.id.privacy_tips_tv));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebLinkActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("file:///android_asset/Calendar_ch.html", web.getStringExtra("web_url"));
        // open throws an IOException when the asset is missing, so this line fails the test if the
        // linked page is not packaged.
        app.getAssets().open("Calendar_ch.html").close();

        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(pref.contains("privacy_agree"));

        launch();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(pref.getBoolean("privacy_agree", false));

        // Clearing the recorded dialog means a null below proves this launch created no dialog,
        // instead of reporting the one from before.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Sets privacy as agreed so that dialog cannot interfere, backdates first_entry_time by
     * sinceFirstEntry, optionally installs a package with the store's name and drops the network
     * when offline; the dialog record is reset after launch, so only a dialog from onBackPressed
     * is seen.
     */
    private CalendarMainActivity backPressedAfter(long sinceFirstEntry, boolean online, boolean withStore) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("privacy_agree", true).apply();
        myPref().edit().putLong("first_entry_time", System.currentTimeMillis() - sinceFirstEntry).apply();
        if (withStore) {
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            shadowOf(app.getPackageManager()).installPackage(store);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online keeps the shadow's current network info; offline sets it to null.
        shadowOf(cm).setActiveNetworkInfo(online ? cm.getActiveNetworkInfo() : null);
        CalendarMainActivity activity = launch();
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        return activity;
    }

    /**
     * At 3 days, online and with the store, back shows the rating message instead of finishing;
     * the positive button opens the app's market page in the store and finishes, and on the next
     * launch back finishes at once with no dialog.
     */
    @Test
    public void ratingPromptOpensTheStorePageOnce() {
        CalendarMainActivity activity = backPressedAfter(3 * DAY, true, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_message_market_rating), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=com.ixrilia.mycalendar", market.getDataString());
        assertTrue(activity.isFinishing());

        activity = launch();
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingPromptStaysAwayOutsideItsWindowOfflineOrWithoutStore() {
        // Each row is {time since first entry, online flag, store flag}: 3 days without the store,
        // 1 and 11 days online with it, and 3 days offline. The store-less row comes first,
        // because the installed package stays for the rest of the test.
        long[][] cases = {{3 * DAY, 1, 0}, {DAY, 1, 1}, {11 * DAY, 1, 1}, {3 * DAY, 0, 1}};
        for (long[] c : cases) {
            CalendarMainActivity activity = backPressedAfter(c[0], c[1] == 1, c[2] == 1);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(activity.isFinishing());
        }
    }
}
