/*
 * Writes download progress as a percentage onto the positive button of the progress dialog. It
 * reaches that dialog through the host of the stored CheckUpdateAction, and does nothing when the
 * controller holds no dialog.
 */
package app.update;

import android.content.DialogInterface;

import app.dialog.ProgressDialogController;
import app.dialog.UpdateAlertDialog;

public final class DownloadProgressRunnable implements Runnable {
  public final CheckUpdateAction action;
  /**
   * Both byte counts are fixed at construction, so each progress update needs a new instance.
   */
  public final long totalBytes;
  public final long downloadedBytes;

  public DownloadProgressRunnable(CheckUpdateAction action, long totalBytes, long downloadedBytes) {
    this.action = action;
    this.totalBytes = totalBytes;
    this.downloadedBytes = downloadedBytes;
  }

  @Override
  public final void run() {
    UpdateManager host = this.action.host;
    // The same controller supplies the dialog and the text prefix placed before the percentage.
    ProgressDialogController mDialog = host.getUpdateContext().progressDialog;

    UpdateAlertDialog dialog = mDialog.getDialog(null);
    if (dialog != null) {
      // Percent is downloaded * 100 / total in longs; 512 of 2048 bytes shows the prefix plus
      // "25%". A totalBytes of 0 throws ArithmeticException.
      dialog.setButtonText(DialogInterface.BUTTON_POSITIVE, String.format(
          android.support.v4.media.StringHelpers.concat(new StringBuilder(), mDialog.progressPrefix, "%1$d%%"),
          Long.valueOf(this.downloadedBytes * 100L / this.totalBytes)));
    }
  }
}
