/*
 * Folder-access request. onCreate registers the document-tree picker, then either shows the
 * permission dialog when the callback supplies a name or launches the picker at once. Refusing in
 * the dialog reports an empty result and removes the fragment; any other button opens the picker.
 */
package app.permission;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;

import callback.DocumentTreeCallback;

public class PermissionRequestFragment extends PermissionFragment {
    public ActivityResultLauncher resultLauncher;

    @Override
    public final void onResult(Message msg) {
        if (permissionCallback != null) {
            Uri uri = msg != null && Uri.class.isInstance(msg.obj) ? (Uri) msg.obj : null;

            permissionCallback.onFinish();
        }
    }

    @Override
    public final void onDialogClick(PermissionDialog dialog, int which) {
        if ("request_permission".equals(dialog.requestTag)) {
            // Reports at once with an empty message and removes the fragment directly, without
            // going through the handler.
            if (AlertDialog.BUTTON_NEGATIVE == which) {
                Message message = Message.obtain();
                message.obj = null;
                onResult(message);
                removeFragment();
            } else {
                // launch(null) passes no initial Uri to the contract.
                this.resultLauncher.launch(null);
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the fragment starts, as the activity result API requires.
        this.resultLauncher = registerForActivityResult(new OpenDocumentTreeContract(), new DocumentTreeCallback(this));
        String text = permissionCallback == null ? null : permissionCallback.getPermissionName();
        if (!TextUtils.isEmpty(text)) {
            showPermissionDialog(text);
        } else {
            resultLauncher.launch(null);
        }
    }
}
