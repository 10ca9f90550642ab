package org.ixrotor.dike.kit.ads.common;

import android.app.Activity;
import android.app.Dialog;

/**
 * Full-screen dialog of a splash; back does not close it, the splash ends by itself.
 */
public class SplashDialog extends Dialog {
    public SplashDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        setCancelable(false);
    }
}
