package org.ixrotor.android.kit.srs.helper;

import android.provider.Settings;

import app.base.App2;
import app.log.AppLog;

/**
 * Turns the system "show touches" setting on and off (needs the WRITE_SETTINGS grant; without it
 * the change is only logged).
 */
public final class TouchTrackController {
    private TouchTrackController() {
    }

    public static void setEnabled(boolean enabled) {
        try {
            Settings.System.putInt(App2.appContext.getContentResolver(), "show_touches", enabled ? 1 : 0);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
