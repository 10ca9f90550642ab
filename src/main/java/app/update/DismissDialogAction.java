/*
 * As a chain step, it packs the manual flag and the host's current UpdateInfo into an
 * ObjectTriple. The third slot is a cancel flag that starts as FALSE, and this triple is the shape
 * UpdateErrorHandler.apply casts to. As a cancel callback, it dismisses the confirm dialog's
 * current dialog and ignores the controller it receives.
 */
package app.update;

import android.app.Dialog;

import app.dialog.CancelCallback;
import app.dialog.ProgressDialogController;
import app.flow.ChainContext;
import app.flow.ChainStep;
import app.model.UpdateInfo;

public final class DismissDialogAction
    implements CancelCallback, ChainStep {
  public final UpdateManager host;

  public DismissDialogAction(UpdateManager host) {
    super();
    this.host = host;
  }

  @Override
  public final void onCancel(Object obj) {
    ProgressDialogController controller = (ProgressDialogController) obj;
    ProgressDialogController confirmDialog = this.host.getUpdateContext().confirmDialog;

    Dialog alertDialog = confirmDialog.getDialog(null);
    if (alertDialog != null) {
      alertDialog.dismiss();
    }
  }

  @Override
  public final Object apply(Object obj, ChainContext chainContext) {
    Boolean manual = (Boolean) obj;
    UpdateInfo updateInfo = this.host.getUpdateInfo();
    ObjectTriple triple = new ObjectTriple();
    triple.first = manual;
    triple.second = updateInfo;
    triple.third = Boolean.FALSE;
    return triple;
  }
}
