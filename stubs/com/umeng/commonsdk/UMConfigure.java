/* Stand-in for the Umeng common SDK (not on Maven Central): analytics is not sent anywhere; it keeps what it is given. */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static boolean logEnabled;
    public static String appKey;
    public static String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
