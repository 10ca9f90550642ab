// Stand-in for the Tencent GDT ad SDK (com.qq.e, not on Maven Central): plain, no ad server;
// init only records the app id the ads are requested with.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private static volatile String appId;

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }
}
