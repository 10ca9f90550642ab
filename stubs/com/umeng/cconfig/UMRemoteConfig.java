/*
 * Stand-in for the Umeng remote-config SDK (not on Maven Central). Remote values come from the
 * setting srs.remote.config (a Java system property): an http(s) URL or a file path of a
 * properties file (key=value, UTF-8) on this machine. init() fetches it on a worker thread and
 * reports onFetchComplete; activeFetchConfig() makes the fetched values current and reports
 * onActiveComplete. Unset setting or unset key: getConfigValue returns null and callers use their
 * defaults.
 */
package com.umeng.cconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class UMRemoteConfig {
    public static final String SETTING = "srs.remote.config";
    private static volatile UMRemoteConfig instance;

    private RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();
    private OnConfigStatusChangedListener listener;
    private volatile Properties fetched;
    private volatile Properties active = new Properties();

    public static UMRemoteConfig getInstance() {
        if (instance == null) {
            synchronized (UMRemoteConfig.class) {
                if (instance == null) {
                    instance = new UMRemoteConfig();
                }
            }
        }
        return instance;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    public void init(Context context) {
        final String source = System.getProperty(SETTING);
        if (source == null || source.isEmpty()) {
            return;
        }
        Thread fetch = new Thread(() -> {
            Properties properties = new Properties();
            try (InputStream in = source.startsWith("http://") || source.startsWith("https://")
                    ? new URL(source).openStream() : new FileInputStream(source)) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                return;
            }
            fetched = properties;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (settings.autoUpdateModeEnabled) {
                    activeFetchConfig();
                }
                if (listener != null) {
                    listener.onFetchComplete();
                }
            });
        }, "UMRemoteConfig");
        fetch.start();
    }

    public void activeFetchConfig() {
        Properties properties = fetched;
        if (properties == null) {
            return;
        }
        fetched = null;
        active = properties;
        if (listener != null) {
            listener.onActiveComplete();
        }
    }

    public String getConfigValue(String key) {
        return active.getProperty(key);
    }
}
