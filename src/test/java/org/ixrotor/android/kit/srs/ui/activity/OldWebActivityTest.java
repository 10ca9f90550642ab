/*
 * Robolectric tests of WebActivity. A "url" extra must be loaded as given, with the "title" extra
 * in the title label. An "id" extra must be turned into a fixed embed address. With neither extra,
 * a dialog with a single button appears, and clicking it must finish the page. webViewOf digs the
 * WebView out of the layout for both load checks.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.ixrotor.android.kit.srs.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The old web page: a "url" extra is loaded with its title; an "id" extra loads the embed player address;
 * with neither, the dialog's one button closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class OldWebActivityTest {

    /**
     * The WebView is taken as the first child of the root's first child, so changing that nesting
     * in the layout breaks both load checks.
     */
    private static WebView webViewOf(WebActivity a) {
        ViewGroup root = a.findViewById(R.id.id_activity_web_root_layout);
        return (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void loadsUrlOrEmbed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "http://127.0.0.1:9/v.html").putExtra("title", "Video");
        WebActivity a = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // getLastLoadedUrl shows the extra was loaded exactly as given, with no rewriting.
        assertEquals("http://127.0.0.1:9/v.html", shadowOf(webViewOf(a)).getLastLoadedUrl());
        // The title extra is shown in the base title label as is.
        assertEquals("Video", ((TextView) a.findViewById(R.id.id_base_title_label_tv)).getText().toString());

        // A fresh activity with only "id", so the url path cannot take part.
        intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("id", "XM1");
        a = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The whole address is compared, so any change to the id's place or to the query
        // parameters fails this check.
        assertEquals("http://player.youku.com/embed/XM1?client_id=YOUR_YOUKU_CLIENT_ID&password=&autoplay=false",
                shadowOf(webViewOf(a)).getLastLoadedUrl());
    }

    @Test
    public void noAddressDialogButtonClosesThePage() {
        // Built with no extras at all, which must lead straight to the dialog.
        WebActivity a = Robolectric.buildActivity(WebActivity.class).setup().get();
        // buttonPanel is the dialog's button container; a single child means exactly one button is
        // shown.
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.buttonPanel);
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        // The finish may be posted, so the looper is drained before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
