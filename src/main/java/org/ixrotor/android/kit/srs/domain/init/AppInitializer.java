package org.ixrotor.android.kit.srs.domain.init;

import app.base.App2;

import com.tencent.mmkv.MMKV;

/**
 * Set-up that a component started on its own (the record service) needs before it reads the
 * app's stores: the key-value store.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init() {
        MMKV.initialize(App2.appContext);
    }
}
