package org.ixrotor.android.lib.srceenrecorder.core;

import android.media.MediaScannerConnection;
import android.net.Uri;

import app.log.AppLog;

/**
 * Completion callback of the album copy's media scan; the scanned file needs no further work.
 */
public final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public void onScanCompleted(String path, Uri uri) {
        AppLog.debug();
    }
}
