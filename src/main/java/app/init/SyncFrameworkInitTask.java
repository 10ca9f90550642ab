/*
 * On each handle the task sets up remote config and the ads manager once a non-first launch is
 * seen, applies the SDK log flag once, and then always calls proceed. As the remote config
 * listener, it activates fetched values when a fetch completes. When activation completes, it
 * clears the update target map. Both flags belong to the instance, so a new task object repeats
 * this setup.
 */
package app.init;

import android.text.TextUtils;

import app.base.App2;
import app.event.InputEvent;
import app.loader.ImplLoader;
import app.update.ApkUpdateTarget;
import app.util.HexUtils;

import com.tencent.mmkv.MMKV;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import org.ixrotor.dike.kit.ads.common.AdsInitParams;
import org.ixrotor.dike.kit.ads.common.AdsLifeManager;

public final class SyncFrameworkInitTask extends InitTaskBase
  implements OnConfigStatusChangedListener {
  public boolean logEnabledApplied;
  public boolean remoteConfigInitialized;

  @Override
  public final String getName() {
    return "framework_init_sync";
  }

  @Override
  public final void onActiveComplete() {
    ApkUpdateTarget apkUpdateTarget = ApkUpdateTarget.getInstance();
    Map target = (Map) apkUpdateTarget.target;
    if (target != null) {
      target.clear();
    }
  }

  @Override
  public final void onFetchComplete() {
    UMRemoteConfig.getInstance().activeFetchConfig();
  }

  @Override
  public final boolean handle(InputEvent inputEvent) {
    if (!this.remoteConfigInitialized) {
      // A missing key reads as true, so a fresh install counts as a first launch. In that case
      // remoteConfigInitialized stays false and the whole block is tried again on the next handle.
      if (!MMKV.defaultMMKV().decodeBool("is_first_launch", true)) {
        UMRemoteConfig.getInstance().setConfigSettings(
          new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());
        UMRemoteConfig.getInstance().setOnNewConfigfecthed(this);
        UMRemoteConfig.getInstance().init(App2.instance);

        ImplLoader loader = ImplLoader.getInstance();

        // Double-checked locking on the shared loader lets only one thread load and initialize the
        // ads manager. If loadImpl returns null, init is skipped, yet remoteConfigInitialized is
        // still set below.
        if (loader.adsLifeManager == null) {
          synchronized (loader) {
            if (loader.adsLifeManager == null) {
              String clzName = "org.ixrotor.dike.kit.ads.impl.GdtAdsLifeManagerImpl";
              loader.adsLifeManager = (AdsLifeManager) loader.loadImpl(clzName);
              if (loader.adsLifeManager != null) {
                AdsLifeManager adsLifeManager = loader.adsLifeManager;
                App2 app2 = App2.instance;
                String gdtAppId = com.bumptech.glide.AppUtils.getGdtAppId();
                boolean splashAdsEnabled = App2.instance.getBooleanConfig("splash_ads_config");
                if (app2 == null) {
                  throw new IllegalArgumentException("context can't be null");
                }
                if (TextUtils.isEmpty(gdtAppId)) {
                  throw new IllegalArgumentException("appid can't be null");
                }
                adsLifeManager.init(new AdsInitParams(app2, gdtAppId, splashAdsEnabled));
              }
            }
          }
        }
        this.remoteConfigInitialized = true;
      }
    }
    if (!this.logEnabledApplied) {
      // This runs on every launch, first or not, because it sits outside the first-launch test.
      UMConfigure.setLogEnabled(HexUtils.debug);
      this.logEnabledApplied = true;
    }
    proceed(inputEvent);
    return true;
  }
}
