package com.google.android.material.textfield;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

/**
 * The app's own helpers for API 29 calls (not Material): a media-projection foreground service and
 * a playback-capture configuration builder.
 */
public final class Api29Helper {
    private Api29Helper() {
    }

    public static void startProjectionForeground(int id, Notification notification, Service service) {
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    public static AudioPlaybackCaptureConfiguration.Builder newPlaybackCaptureBuilder(MediaProjection projection) {
        return new AudioPlaybackCaptureConfiguration.Builder(projection);
    }
}
