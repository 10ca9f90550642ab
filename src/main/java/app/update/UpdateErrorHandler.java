/*
 * Shows the update prompt and reacts to update outcomes. apply turns the triple's UpdateInfo into
 * one of three results: a thrown UpdateCheckResult, a silent pass-through, or a shown prompt that
 * suspends the chain. accept takes thrown results and errors. It closes the dialog of the stage
 * that failed, shows a toast for user-initiated flows, and resets host.state[0] to the idle value
 * 1 for every outcome except code 1. The prompt's cancel and click are wired to two
 * UpdateConfirmListener objects that share one triple and one chain context.
 */
package app.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.dialog.ProgressDialogController;
import app.dialog.UpdateAlertDialog;
import app.flow.ChainContext;
import app.flow.ChainStep;
import app.flow.ErrorConsumer;
import app.model.UpdateInfo;
import app.toast.ToastHolder;
import app.update.error.UpdateCheckResult;

import java.io.File;

public final class UpdateErrorHandler
    implements ErrorConsumer, ChainStep {
  public final UpdateManager host;

  public UpdateErrorHandler(UpdateManager host) {
    super();
    this.host = host;
  }

  @Override
  public final void accept(Object obj) {
    Throwable th = (Throwable) obj;
    if (th instanceof UpdateCheckResult) {
      UpdateCheckResult error = (UpdateCheckResult) th;
      int code = error.code;
      // Codes handled below: 1 is busy, 2 means no update info, 3 means already up to date, 4
      // carries a file to install, 5 is a failed update with optional retry, 8 is the declined
      // prompt, and 9 is a missing checker. Any other code only resets the state.
      if (code != 1) {
        if (code != 2) {
          if (code != 3) {
            if (code != 4) {
              if (code != 5) {
                if (code != 8) {
                  if (code != 9) {
                    this.host.state[0] = 1;
                  } else {
                    if (error.userInitiated) {
                      ToastHolder toastHelper = this.host.getUpdateContext().toastHelper;
                      Context context = this.host.context;
                      toastHelper.getToast(context).setText("检查更新失败！");
                      toastHelper.getToast(context).show();
                    }
                    this.host.state[0] = 1;
                  }
                } else {
                  Dialog dialog = this.host.getUpdateContext().progressDialog.getDialog(null);
                  if (dialog != null) {
                    dialog.dismiss();
                  }
                  this.host.state[0] = 1;
                }
              } else {
                Dialog dialog = this.host.getUpdateContext().progressDialog.getDialog(null);
                if (dialog != null) {
                  dialog.dismiss();
                }
                if (error.userInitiated) {
                  ToastHolder toastHelper = this.host.getUpdateContext().toastHelper;
                  Context context = this.host.context;
                  toastHelper.getClass();
                  int networkType = com.bumptech.glide.Utils.getNetworkType(context);

                  // A getNetworkType result of 1 or 7 picks the longer message asking for a
                  // working network. Any other value gives the plain failure text.
                  String str =
                      (1 == networkType || 7 == networkType)
                          ? "更新失败！【请确保网络畅通】"
                          : "更新失败！";
                  toastHelper.getToast(context).setText(str);
                  toastHelper.getToast(context).show();
                }
                this.host.state[0] = 1;
                // The retry runs only after the state is back at 1, and it keeps the original
                // userInitiated flag.
                if (this.host.settings.retryOnFailure) {
                  this.host.retry(error.userInitiated);
                }
              }
            } else {
              Dialog dialog = this.host.getUpdateContext().progressDialog.getDialog(null);
              if (dialog != null) {
                dialog.dismiss();
              }
              // The payload is cast to the File to install. The second argument is the negation of
              // userInitiated.
              this.host.install((File) error.payload, !error.userInitiated);
              this.host.state[0] = 1;
            }
          } else {
            // Codes 2 and 3 come from the check stage, so they close the loading dialog. Codes 4,
            // 5 and 8 close the prompt's dialog instead.
            Dialog dialog = this.host.getUpdateContext().loadingDialogs.getDialog(null);
            if (dialog != null) {
              dialog.dismiss();
            }
            if (error.userInitiated) {
              ToastHolder toastHelper = this.host.getUpdateContext().toastHelper;
              Context context = this.host.context;
              toastHelper.getToast(context).setText("当前已是最新～");
              toastHelper.getToast(context).show();
            }
            this.host.state[0] = 1;
          }
        } else {
          Dialog dialog = this.host.getUpdateContext().loadingDialogs.getDialog(null);
          if (dialog != null) {
            dialog.dismiss();
          }
          if (error.userInitiated) {
            ToastHolder toastHelper = this.host.getUpdateContext().toastHelper;
            Context context = this.host.context;
            toastHelper.getToast(context).setText("检查更新失败！");
            toastHelper.getToast(context).show();
          }
          this.host.state[0] = 1;
        }
      } else if (error.userInitiated) {
        ToastHolder toastHelper = this.host.getUpdateContext().toastHelper;
        Context context = this.host.context;
        toastHelper.getToast(context).setText("正在更新中...");
        toastHelper.getToast(context).show();
      }
    } else {
      // Any throwable that is not an UpdateCheckResult only resets the state, with no dialog or
      // toast.
      this.host.state[0] = 1;
    }
  }

  @Override
  public final Object apply(Object obj,
                             ChainContext chainContext) {
    ObjectTriple state = (ObjectTriple) obj;

    // Both failures are thrown as UpdateCheckResult and carry the manual flag from first: code 2
    // for a null UpdateInfo, code 3 when there is no update.
    if (state.second == null) {
      throw new UpdateCheckResult(
          (Boolean) state.first, "检查更新失败", 2, null);
    } else {
      UpdateInfo version = (UpdateInfo) state.second;
      if (!version.hasUpdate) {
        throw new UpdateCheckResult(
            (Boolean) state.first, "当前已是最新", 3, null);
      } else {
        boolean forceUpdate = version.forceUpdate;
        // An automatic check without a forced update may stay silent
        if (!((Boolean) state.first).booleanValue()
            && !forceUpdate
            && this.host.isPromptSuppressed()) {
          // Returning the triple unchanged skips the prompt, and first stays false.
          return state;
        }

        // The loading dialog, shown only for manual checks, is closed before the prompt opens.
        Dialog loadingDialog = this.host.getUpdateContext().loadingDialogs.getDialog(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
          Dialog shownDialog = this.host.getUpdateContext().loadingDialogs.getDialog(null);
          if (shownDialog != null) {
            shownDialog.dismiss();
          }
        }
        // From here on the flow counts as manual, so first is true for every later reader of this
        // triple.
        state.first = true;

        {
          ProgressDialogController progressDialog = this.host.getUpdateContext().progressDialog;
          // Forced updates cannot be cancelled. The value is stored on the controller, and the
          // dialog takes it when it is set up below; a held dialog gets it at once too.
          boolean isCancelable = !forceUpdate;

          progressDialog.cancelable = isCancelable;
          Dialog current = progressDialog.getDialog(null);
          if (current != null) {
            current.setCancelable(isCancelable);
          }
        }
        // Cancel and click each get their own listener, but both share the same triple and chain
        // context.
        this.host.getUpdateContext().progressDialog.cancelCallback =
            new UpdateConfirmListener(this, forceUpdate, state, chainContext);
        this.host.getUpdateContext().progressDialog.clickCallback =
            new UpdateConfirmListener(this, forceUpdate, state, chainContext);
        ProgressDialogController controller = this.host.getUpdateContext().progressDialog;
        UpdateManager host = this.host;
        Context activityContext = host.getActivityContext();
        // The host's activity context is preferred, with host.context as the fallback. A null
        // dialog for that context raises IllegalArgumentException.
        Context dialogContext = activityContext == null ? host.context : activityContext;
        UpdateInfo info = (UpdateInfo) state.second;

        UpdateAlertDialog progressDialog = controller.getDialog(dialogContext);
        if (progressDialog == null) {
          throw new IllegalArgumentException(
              "The context pass to dialog should be activity context");
        } else {
          progressDialog.setTitle(info.title);
          progressDialog.setOnCancelListener(controller);
          progressDialog.setCanceledOnTouchOutside(false);
          progressDialog.setCancelable(controller.cancelable);
          progressDialog.setMessage(info.message);
          // Only a non-forced update gets the negative button. Because cancel is also disabled for
          // forced updates, the positive button is the only way out of a forced prompt.
          if (!info.forceUpdate) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "下次再说", controller);
          }
          progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "升级", controller);
          progressDialog.show();
          chainContext.setSuspended(true);
          return state;
        }
      }
    }
  }
}
