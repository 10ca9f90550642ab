package com.google.common.io;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The app's own helpers for newer platform APIs (not Guava): a notification channel (API 26) and a
 * file copy to a stream (API 26).
 */
public final class Api26Helper {
    private Api26Helper() {
    }

    public static NotificationChannel newLowImportanceChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static long copy(Path source, OutputStream out) throws IOException {
        return Files.copy(source, out);
    }
}
