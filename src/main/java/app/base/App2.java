package app.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.client.ContextProvider;
import app.client.ProxyHelper;
import app.init.AsyncFrameworkInitTask;
import app.init.MessageInitTask;
import app.init.SyncFrameworkInitTask;
import app.registry.FragmentRegistry;
import app.util.HexUtils;
import app.video.loader.VideoLoader;

import com.melsabex.assistant.mvcs.core.dispatch.ComponentRegistry;
import com.tencent.mmkv.MMKV;

import data.DatabaseProvider;

import java.util.Set;

import org.ixrotor.android.kit.srs.db.AppDatabase;
import org.ixrotor.android.kit.srs.domain.manager.HttpDataSource;

/**
 * The application base: holds the static instance under the names its callers read, wires the
 * context holder, the key-value store, the database registry, the named event handlers and the
 * old screens' data-source task handler, and answers channel and remote-config switches.
 */
public class App2 extends Application implements ContextProvider {

    public static App2 instance;
    public static App2 app;
    public static App2 application;
    public static Context context;
    public static Context appContext;

    public Set items;
    public boolean active;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = app = application = this;
        context = appContext = this;
        HexUtils.debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        ProxyHelper.getInstance().target = this;
        MMKV.initialize(this);
        DatabaseProvider.manager.addDatabase(AppDatabase.class, "db_app");
        FragmentRegistry registry = FragmentRegistry.getInstance(ProxyHelper.getInstance());
        registry.register(new SyncFrameworkInitTask());
        registry.register(new AsyncFrameworkInitTask());
        registry.register(new MessageInitTask());
        registry.register(new VideoLoader());
        ComponentRegistry.getInstance(ProxyHelper.getInstance()).register(HttpDataSource.getInstance());
    }

    /**
     * The distribution channel from the manifest meta-data UMENG_CHANNEL, or "default".
     */
    public String getChannel() {
        try {
            Bundle metaData = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString("UMENG_CHANNEL") != null) {
                return metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the own package is always there
        }
        return "default";
    }

    /**
     * A remote-config switch: true only when the remote config holds true for the key.
     */
    public boolean getBooleanConfig(String key) {
        return Boolean.TRUE.equals(com.bumptech.glide.AppUtils.getConfigValue(key, false, Boolean.class));
    }

    public boolean hasConfig(String key) {
        return getBooleanConfig(key);
    }

    public boolean isSwitchOn(String key) {
        return getBooleanConfig(key);
    }
}
