package org.ixrotor.android.kit.srs.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.base.App2;

/**
 * The settings store (SharedPreferences "settings"). The last argument of the getters asks for the
 * process-shared copy: it reads the file again (multi-process mode) instead of the cached values.
 */
public final class SettingsPrefs {
    private static final String NAME = "settings";

    private SettingsPrefs() {
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(boolean shared) {
        return App2.appContext.getSharedPreferences(NAME, shared ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs(false).getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue, boolean shared) {
        return prefs(shared).getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue, boolean shared) {
        return prefs(shared).getInt(key, defValue);
    }

    public static String getString(String key, String defValue, boolean shared) {
        return prefs(shared).getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs(false).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        prefs(false).edit().putString(key, value).apply();
    }
}
