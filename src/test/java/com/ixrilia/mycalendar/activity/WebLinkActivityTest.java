/*
 * Drives WebLinkActivity through intents carrying web_title and web_url. It checks the shown
 * title, with link_title as the fallback for an empty title, and the page loaded into the WebView.
 * It also checks how the WebViewClient treats links, that location requests are refused, and that
 * the back button steps back through history before finishing. With no url the activity closes at
 * once.
 */
package com.ixrilia.mycalendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The activity is never destroyed here: its onDestroy ends the process, the test JVM. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkActivityTest {

    /**
     * setup takes the activity through create, start and resume, so its views and WebView clients
     * are in place when it is returned.
     */
    private WebLinkActivity open(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebLinkActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        return Robolectric.buildActivity(WebLinkActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageWithItsTitleAndGoesBackBeforeClosing() {
        WebLinkActivity activity = open("", "file:///android_asset/Calendar_ch.html");
        assertEquals(activity.getString(R.string.link_title), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        assertEquals("file:///android_asset/Calendar_ch.html", web.getLastLoadedUrl());

        // true means the client handled the link itself: a web link is loaded into the same view,
        // as the next check shows, while a mail link is sent to another activity with the address
        // as its data.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://calendar-config.example/a.html"));
        assertEquals("https://calendar-config.example/a.html", web.getLastLoadedUrl());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@calendar-config.example"));
        assertEquals("mailto:help@calendar-config.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // a page asking for the location is refused
        boolean[] allowed = {true};
        // The flag starts true, so it reads false only if the callback is called with allow false;
        // the one-element array lets the lambda write it.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://calendar-config.example",
                (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);

        // setCanGoBack fakes a history: with one, the back tap calls goBack once and the activity
        // stays; without, the tap finishes it.
        web.setCanGoBack(true);
        activity.findViewById(R.id.backImage).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.findViewById(R.id.backImage).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void givenTitleShowsAndNoUrlClosesAtOnce() {
        assertEquals("隐私政策", ((TextView) open("隐私政策", "file:///android_asset/Calendar_ch.html")
                .findViewById(R.id.title)).getText().toString());
        // With a null url the activity finishes during setup without inflating its layout, so the
        // WebView lookup returns null.
        WebLinkActivity empty = open("隐私政策", null);
        assertTrue(empty.isFinishing());
        assertNull(empty.findViewById(R.id.webView));
    }
}
