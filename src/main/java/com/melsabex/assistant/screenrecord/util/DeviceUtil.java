package com.melsabex.assistant.screenrecord.util;

import android.os.Build;

/**
 * Whether this device can record its screen (MediaProjection exists from Android 5.0).
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
