/*
 * Opens WebActivity with url and title extras and checks it through the fields it exposes:
 * webView, webChromeClient, webViewClient and progressBar. One test covers the empty url, and the
 * other covers a loaded page, its progress bar and the back key.
 */
package org.ixrotor.android.kit.srs.framework.base.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.ixrotor.android.kit.srs.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The in-app web page: loads its url with a progress bar, back walks the history, an empty url closes it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static WebActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("title", "Privacy Policy");
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void emptyUrlToastsAndFinishes() {
        WebActivity page = open("");
        // An empty url shows the toast_web_url_not_right message and closes the page.
        assertEquals(page.getString(R.string.toast_web_url_not_right), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadsWithProgressAndBackWalksHistory() {
        WebActivity page = open("http://127.0.0.1:9/static/srs/ysxy.html");
        assertEquals("http://127.0.0.1:9/static/srs/ysxy.html", shadowOf(page.webView).getLastLoadedUrl());
        // Progress is fed straight to the chrome client, as the web view would report it.
        page.webChromeClient.onProgressChanged(page.webView, 40);
        assertEquals(40, page.progressBar.getProgress());
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        page.webChromeClient.onProgressChanged(page.webView, 100);
        // At 100 the bar hides, and a later lower value shows it again.
        assertEquals(View.GONE, page.progressBar.getVisibility());
        page.webChromeClient.onProgressChanged(page.webView, 10);
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        // A return of false lets the web view load the next page itself instead of the activity
        // handling it.
        assertFalse(page.webViewClient.shouldOverrideUrlLoading(page.webView, "http://127.0.0.1:9/next.html"));

        shadowOf(page.webView).setCanGoBack(true);
        // With history, back calls goBack once and keeps the page open.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(page.webView).setCanGoBack(false);
        // Without history the same key finishes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
