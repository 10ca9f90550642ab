/*
 * Compares Build.VERSION.SDK_INT against API level 23 (M) and 24 (N).
 */
package org.ixrotor.common.util;

import android.os.Build;

/** Checks of the running Android version. */
public final class VersionUtil {

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
