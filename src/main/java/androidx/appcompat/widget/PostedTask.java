package androidx.appcompat.widget;

import android.app.Dialog;

import app.update.ApkUpdateTarget;
import app.update.UpdateManager;

/**
 * The app's own task posted to a thread (not AppCompat), by kind: 10 is the download-start notice
 * of the update chain: it shows the update dialog again if the user had hidden it.
 */
public final class PostedTask implements Runnable {
    public final int kind;
    public final Object host;
    public final Object arg;

    public PostedTask(int kind, Object host, Object arg) {
        this.kind = kind;
        this.host = host;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10: {
                UpdateManager manager = (UpdateManager) ((ApkUpdateTarget) host).target;
                Dialog dialog = manager.getUpdateContext().progressDialog.getDialog(null);
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                return;
            }
            default:
                throw new IllegalStateException("unknown task kind " + kind);
        }
    }
}
