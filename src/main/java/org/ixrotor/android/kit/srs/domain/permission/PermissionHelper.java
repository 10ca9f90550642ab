package org.ixrotor.android.kit.srs.domain.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.dorlerio.android.dialog.DialogController;
import org.dorlerio.android.dialog.DialogFactory;

/**
 * Runtime permission check for the old screens.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * 1 when granted. Otherwise 0: when the system says to explain, a "permission" dialog (data
     * "permission" = the request; button 1 asks) is shown through the activity if it listens,
     * else the system request is made; its result reaches onRequestPermissionsResult(code).
     */
    public static int checkPermission(Activity activity, String permission, String label, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        PermissionRequest request = new PermissionRequest(permission, requestCode);
        if (activity instanceof DialogController.DialogListener
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            DialogController dialog = DialogFactory.createButtonDialog(activity, 0, 0, "Permission",
                    "Needed: " + label, new String[]{"Refuse", "Allow"},
                    (DialogController.DialogListener) activity, "permission");
            dialog.putArg("permission", request);
            dialog.setAutoDismiss(true);
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return 0;
    }

    public static class PermissionRequest {
        public final String permission;
        public final int requestCode;

        public PermissionRequest(String permission, int requestCode) {
            this.permission = permission;
            this.requestCode = requestCode;
        }
    }
}
