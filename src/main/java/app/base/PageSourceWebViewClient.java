package app.base;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends each loaded page's markup to the page's window.android bridge and keeps navigations in
 * the WebView.
 */
public final class PageSourceWebViewClient extends WebViewClient {

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Needs JavaScript and a bridge named android with showSource. innerHTML leaves out the
        // html tag itself.
        view.loadUrl("javascript:window.android.showSource(''+" +
                "document.getElementsByTagName('html')[0].innerHTML+'');");
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Links load in this WebView, so the back key can walk the history.
        return false;
    }
}
