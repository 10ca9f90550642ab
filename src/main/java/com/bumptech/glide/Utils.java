package com.bumptech.glide;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

import app.base.App2;

/**
 * The project's small static helpers: null and equality
 * checks, dp to px, the fatal-throwable check, a toast, the network type, a system property and
 * the MediaStore row of a recorded video.
 */
public final class Utils {

    private Utils() {
    }

    /** True if both are null or equal. */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Throws a NullPointerException if the value is null. */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /** Throws if the value of the named expression is null. */
    public static void checkNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /** Throws if the named parameter is null. */
    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    /** Converts dp to px, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Rethrows fatal errors; see {@link AppUtils#rethrowIfFatal(Throwable)}. */
    public static void rethrowIfFatal(Throwable t) {
        AppUtils.rethrowIfFatal(t);
    }

    /** Shows a short toast. */
    public static void showToast(String text) {
        Toast.makeText(App2.instance, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The type of the active network: 1 = none, 2 = Wi-Fi, 3 = mobile, 4 = ethernet,
     * 7 = connected but of another type.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            case ConnectivityManager.TYPE_ETHERNET:
                return 4;
            default:
                return 7;
        }
    }

    /** A system property (android.os.SystemProperties), or null if it cannot be read. */
    public static String getSystemProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The MediaStore row of a recorded video file, added at {@code time} (ms): pending until the
     * bytes are written on API 29+, else pointing at the file itself.
     */
    public static ContentValues newVideoContentValues(Context context, File file, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, time);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + context.getPackageName());
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        return values;
    }
}
