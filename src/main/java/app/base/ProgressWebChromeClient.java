/*
 * Mirrors WebView load progress into the owning WebActivity's progress bar and finishes that
 * activity when a page logs a console message saying goback is not defined.
 */
package app.base;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.ixrotor.android.kit.srs.framework.base.ui.activities.WebActivity;

public final class ProgressWebChromeClient extends WebChromeClient {
    public final WebActivity activity;

    public ProgressWebChromeClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null)
            consoleMessage.message();
        // Returning true marks that message handled after the activity is finished; any other
        // message returns false so default handling continues.
        if (consoleMessage.message() != null && consoleMessage.message().contains("goback is not defined")) {
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar is hidden; the next page's progress shows it again.
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        // Progress is set on every update, including 100 while the bar is hidden.
        activity.progressBar.setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
