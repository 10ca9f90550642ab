/*
 * Every method checks the public enabled flag at call time, so flipping it silences or restores
 * logging at once.
 */
package org.ixrotor.common.util;

import android.util.Log;

/**
 * The app's switchable log: messages with or without a tag, and exceptions, written to the
 * Android log while {@link #enabled} is set.
 */
public final class Logger {
    public static final String TAG = "Logger";
    public static boolean enabled = true;

    private Logger() {
    }

    public static void log(Object message) {
        if (!enabled) {
            return;
        }
        if (message instanceof Throwable) {
            // A Throwable is passed as both the text and the exception, so its stack trace is
            // written too.
            Log.i(TAG, String.valueOf(message), (Throwable) message);
        } else {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void debug(String message) {
        // Uses the shared TAG when no tag is given.
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void printException(Throwable e) {
        if (enabled) {
            // Writes the exception at error level under TAG, with its stack trace.
            Log.e(TAG, String.valueOf(e), e);
        }
    }
}
