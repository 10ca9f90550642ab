/*
 * Handles the update prompt's buttons and its cancel for one chain run. It holds the handler, the
 * force flag, the shared triple and the suspended chain. The positive button and cancel both hand
 * off to UpdateManager.startDownload. A which of 0 starts the update: it sets host state 10,
 * relabels the buttons and resumes the chain. The negative button either hides the dialog or
 * resumes the chain with the cancel flag set.
 */
package app.update;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.CancelCallback;
import app.dialog.ClickCallback;
import app.dialog.ProgressDialogController;
import app.dialog.UpdateAlertDialog;
import app.flow.ChainContext;
import app.model.UpdateInfo;
import app.toast.ToastHolder;
import app.widget.DialogHolder;

public final class UpdateConfirmListener implements
    CancelCallback, ClickCallback {
  public final UpdateErrorHandler parent;
  public final boolean forceInstall;
  public final ObjectTriple state;
  public final ChainContext continuation;

  public UpdateConfirmListener(UpdateErrorHandler parent, boolean forceInstall, ObjectTriple state, ChainContext continuation) {
    this.parent  = parent;
    this.forceInstall = forceInstall;
    this.state        = state;
    this.continuation = continuation;
  }

  @Override
  public final void onCancel(Object obj) {
    ProgressDialogController controller = (ProgressDialogController) obj;
    // Cancelling the dialog takes the same path as the positive button.
    UpdateManager.startDownload(this.parent.host, this.forceInstall, this.state, this.continuation);
  }

  @Override
  public final void onClick(int which, Object obj) {
    // Other which values do nothing.
    DialogHolder holder = (ProgressDialogController) obj;
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        UpdateManager.startDownload(this.parent.host, this.forceInstall, this.state, this.continuation);
        break;
      case  0:
        // State 10 means an update is already under way. A repeat press then only shows the
        // downloading toast and leaves the chain alone.
        if (10 == parent.host.state[0]) {
          ToastHolder toastHelper = parent.host.getUpdateContext().toastHelper;
          Context context = parent.host.context;
          toastHelper.getToast(context).setText("正在下载更新文件...");
          toastHelper.getToast(context).show();
          break;
        }
        // Setting 10 before resuming sends any second press down the toast path above and sets the
        // busy bit.
        parent.host.state[0] = 10;
        UpdateInfo info = (UpdateInfo) this.state.second;

        UpdateAlertDialog dialog = holder.getDialog(null);
        if (dialog != null) {
          // A forced update keeps its label unchanged, because its prompt was built without a
          // negative button.
          if (!info.forceUpdate) {
            dialog.setButtonText(DialogInterface.BUTTON_NEGATIVE, "后台更新");
          }
          dialog.setButtonText(DialogInterface.BUTTON_POSITIVE, "升级中...");
        }
        // The chain was suspended when UpdateErrorHandler.apply showed the prompt. It is
        // unsuspended here before resuming with the same triple.
        continuation.setSuspended(false);
        continuation.resume(this.state);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        // Before the download the negative button is "下次再说": the chain resumes marked
        // cancelled and ends with code 8. During the download it reads "后台更新" and only hides
        // the dialog.
        if (10 == parent.host.state[0]) {
          UpdateAlertDialog shown = holder.getDialog(null);
          if (shown != null) {
            shown.dismiss();
          }
        } else {
          this.state.third = Boolean.TRUE;
          continuation.setSuspended(false);
          continuation.resume(this.state);
        }
        break;
      default:
        break;
    }
  }
}
