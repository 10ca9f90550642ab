/*
 * Initializes the analytics SDK and passes the event on through proceed, but only on the first
 * handle; later calls do neither and just return true.
 */
package app.init;

import app.base.App2;
import app.event.InputEvent;

import com.umeng.commonsdk.UMConfigure;

public final class AsyncFrameworkInitTask extends InitTaskBase {
  public volatile boolean initialized;

  @Override
  public final String getName() {
    return "framework_init_async";
  }

  @Override
  public final boolean handle(InputEvent inputEvent) {
    if (!this.initialized) {
      App2 app2 = App2.instance;
      UMConfigure.init(app2, "YOUR_UMENG_APP_KEY", app2.getChannel(), 1, null);
      proceed(inputEvent);
      this.initialized = true;
    }
    return true;
  }
}
