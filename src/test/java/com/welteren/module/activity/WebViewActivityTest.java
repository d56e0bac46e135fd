/*
 * Drives WebViewActivity under Robolectric with Intents that carry a url either as a top-level
 * extra or inside a "data" Bundle. It checks the loaded url, the text of the title bar, and how
 * full-screen video reported by the WebChromeClient is entered and left through the return button
 * or the back key. Both tests reach the HTML5WebView as the first child of main_content and read
 * its last loaded url and its chrome client through Robolectric's WebView shadow.
 */
package com.welteren.module.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.welteren.module.R;
import com.welteren.module.customview.HTML5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Only compared with the url the shadow records; Robolectric does not fetch it.
     */
    private static final String URL = "https://example.com/help.html";

    /**
     * Sets the target class on the given intent, so callers only add extras, then runs create,
     * start and resume.
     */
    private WebViewActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private HTML5WebView webView(WebViewActivity activity) {
        // Assumes the web view is child 0 of main_content; the cast fails if another view is
        // placed first.
        return (HTML5WebView) ((ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
    }

    /** Job 5: the url loads, the page title shows, the return button leaves a video, then closes. */
    @Test
    public void loadsUrlShowsTitleAndReturnLeavesFullScreenFirst() {
        WebViewActivity activity = start(new Intent().putExtra("url", URL));
        HTML5WebView webView = webView(activity);
        // The url extra is expected to reach loadUrl unchanged.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The chrome client is called directly to deliver a page title. With no title extra, that
        // page title is expected in tv_page_title.
        chrome.onReceivedTitle(webView, "Help page");
        assertEquals("Help page", ((TextView) activity.findViewById(R.id.tv_page_title)).getText().toString());

        View video = new View(activity);
        boolean[] hidden = {false};
        // The callback sets hidden[0] so the test can see that leaving full screen calls
        // onCustomViewHidden. A one-element array is used because a lambda can only capture
        // effectively final locals.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup full = activity.findViewById(R.id.fullscreen_custom_content);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertSame(video, full.getChildAt(0));
        // isFullOrHalf is expected to report 1 while the video fills the screen.
        assertEquals(1, webView.isFullOrHalf());

        View back = activity.findViewById(R.id.fl_reture);
        // The first click is expected only to leave full screen: the callback runs, the container
        // is hidden and emptied, and the activity stays open. Only the second click finishes it.
        back.performClick();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(0, full.getChildCount());
        assertFalse(activity.isFinishing());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    /** The data bundle's url loads; a given title wins over the page's; back leaves a video first. */
    @Test
    public void dataBundleGivenTitleAndBackKey() {
        Bundle data = new Bundle();
        data.putString("url", URL);
        // The url sits only in the "data" bundle, with no top-level url extra, and is still
        // expected to load.
        HTML5WebView bundled = webView(start(new Intent().putExtra("data", data)));
        assertEquals(URL, shadowOf(bundled).getLastLoadedUrl());

        WebViewActivity activity = start(new Intent().putExtra("url", "").putExtra("title", "Guide"));
        HTML5WebView webView = webView(activity);
        // An empty url extra is expected to load nothing, so the shadow records no url.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onReceivedTitle(webView, "Page");
        // The title extra "Guide" is expected to stay even after the page reports "Page".
        assertEquals("Guide", ((TextView) activity.findViewById(R.id.tv_page_title)).getText().toString());

        chrome.onShowCustomView(new View(activity), () -> { });
        KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With a custom view shown, onKeyDown for back is expected to return true, close that
        // view, and keep the activity open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, backKey));
        assertFalse(webView.inCustomView());
        assertFalse(activity.isFinishing());
    }
}
