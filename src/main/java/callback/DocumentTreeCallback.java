package callback;

import android.net.Uri;
import android.os.Message;

import androidx.activity.result.ActivityResultCallback;

import app.permission.PermissionRequestFragment;

/**
 * Hands the tree picked in the document picker (or null) to the PermissionRequestFragment, which
 * reports it and then removes itself.
 */
public final class DocumentTreeCallback implements ActivityResultCallback<Uri> {
    public final PermissionRequestFragment fragment;

    public DocumentTreeCallback(PermissionRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Uri uri) {
        Message message = fragment.handler.obtainMessage(2, uri);
        fragment.handler.sendMessage(message);
    }
}
