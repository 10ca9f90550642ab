package app.log;

import android.util.Log;

/**
 * The app's checks and log calls: state and argument checks that throw, and errors, exceptions,
 * messages and call traces written to the Android log under one tag.
 */
public final class AppLog {
    public static final String TAG = "AppLog";

    private AppLog() {
    }

    /** Throws an IllegalStateException when the expression is false. */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /** Throws an IllegalArgumentException when the expression is false. */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** Throws an IllegalArgumentException with the message when the expression is false. */
    public static void checkArgument(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /** An error nobody could handle: logged, then handed to the thread's uncaught-exception handler if one is set. */
    public static void onError(Throwable error) {
        Log.e(TAG, "undeliverable error", error);
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        if (handler != null && handler != thread.getThreadGroup()) {
            handler.uncaughtException(thread, error);
        }
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void logError(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void logException(Throwable error) {
        Log.w(TAG, String.valueOf(error), error);
    }

    public static void log(Object message) {
        if (message instanceof Throwable) {
            Log.i(TAG, String.valueOf(message), (Throwable) message);
        } else {
            Log.i(TAG, String.valueOf(message));
        }
    }

    /** Logs the calling method at DEBUG level. */
    public static void debug() {
        Log.d(TAG, caller());
    }

    /** Logs the calling method at VERBOSE level. */
    public static void trace() {
        Log.v(TAG, caller());
    }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 2 ? stack[2].toString() : "";
    }
}
