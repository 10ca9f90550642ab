package app.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import org.ixrotor.android.kit.srs.framework.base.ui.activities.WebActivity;

/** A download link in the page is handed to an app that can view it (the browser). */
public final class DownloadListenerImpl implements DownloadListener {
    public final WebActivity activity;

    public DownloadListenerImpl(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, url, Toast.LENGTH_SHORT).show();
        }
    }
}
