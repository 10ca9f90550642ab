/*
 * First guard of the update check. It throws UpdateCheckResult with code 9 when no checker is set,
 * and with code 1 when the busy bit of host.state[0] is set. Otherwise it marks the host busy,
 * shows a non-cancelable loading dialog for a manual check, and returns the manual flag, which is
 * the Boolean that DismissDialogAction.apply casts its input to.
 */
package app.update;

import android.content.Context;

import app.checker.UpdateChecker;
import app.client.ProxyHelper;
import app.dialog.UpdateAlertDialog;
import app.flow.ChainContext;
import app.flow.ChainStep;
import app.update.error.UpdateCheckResult;

public final class CheckUpdateAction
    implements ChainStep {
  public final UpdateManager host;

  public CheckUpdateAction(UpdateManager host) {
    super();
    this.host = host;
  }

  @Override
  public final Object apply(Object obj,
                             ChainContext chainContext) {
    Boolean manual = (Boolean) obj;
    UpdateChecker mUpdateChecker = this.host.getUpdateContext().updateChecker;
    if (mUpdateChecker == null) {
      String.format("'mUpdateChecker' CAN NOT BE empty but result is mUpdateChecker[%1$s]",
          mUpdateChecker == null ? "null" : mUpdateChecker.toString());
      throw new UpdateCheckResult(manual, "必要参数缺失", 9, null);
    } else if (2 == (this.host.state[0] & 2)) {
      throw new UpdateCheckResult(manual, "正在检查更新", 1, null);
    } else {
      this.host.state[0] = 18;
      if (manual) {
        ProxyHelper mLoadingDialogs = this.host.getUpdateContext().loadingDialogs;
        UpdateManager host = this.host;
        Context activityContext = host.getActivityContext();
        UpdateAlertDialog dialog = mLoadingDialogs.getDialog(activityContext == null ? host.context : activityContext);
        if (dialog == null) {
          throw new IllegalArgumentException("The context pass to dialog should be activity context");
        } else {
          dialog.setCanceledOnTouchOutside(false);
          dialog.setCancelable(false);
          dialog.setMessage("正在检查更新...");
          dialog.show();
        }
      }
      return manual;
    }
  }
}
