/*
 * Holds the update flow's shared collaborators: dialog controllers, the loading-dialog helper, the
 * toast helper, a flags handler and the update checker. Chain steps read them through the host's
 * getUpdateContext().
 */
package app.update;

import app.checker.UpdateChecker;
import app.client.ProxyHelper;
import app.dialog.ProgressDialogController;
import net.HttpClient;
import app.toast.ToastHolder;

import ui.MultiModeHandler;

public final class UpdateContext {
  public int status;
  public boolean checking;
  /**
   * Carries both the update prompt and the download progress. UpdateErrorHandler sets its
   * cancelable flag and both callbacks before each prompt.
   */
  public ProgressDialogController progressDialog;
  public ProxyHelper loadingDialogs;
  public ProgressDialogController confirmDialog;
  public ToastHolder toastHelper;
  public MultiModeHandler updateFlags;
  public UpdateChecker updateChecker;

  /**
   * updateChecker is left null, so CheckUpdateAction fails with code 9 until one is assigned.
   * Status starts at 0.
   */
  public static UpdateContext createDefault() {
    UpdateContext s = new UpdateContext();
    s.status = 0;
    s.checking = false;
    s.updateFlags = new MultiModeHandler(HttpClient.INSTANCE, 19);
    s.loadingDialogs = new ProxyHelper(22);
    s.progressDialog = new ProgressDialogController(7);
    s.confirmDialog = new ProgressDialogController(7);
    s.toastHelper = new ToastHolder(22);
    return s;
  }
}
