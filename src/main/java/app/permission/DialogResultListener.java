/*
 * Receives PermissionDialog.onClick's callback with the dialog and the pressed button's which
 * value.
 */
package app.permission;

public interface DialogResultListener {

    void onDialogClick(PermissionDialog dialog, int which);
}
