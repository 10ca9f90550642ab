// Stand-in for the Tencent GDT ad SDK (com.qq.e, not on Maven Central): plain, no ad server, so
// every load answers "no ad" (onNoAD, on the main thread) and the view stays empty.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int refreshSeconds;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
        this.refreshSeconds = seconds;
    }

    public void loadAD() {
        handler.post(() -> listener.onNoAD(new AdError(5004, "no ad")));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
