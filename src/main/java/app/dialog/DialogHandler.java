/*
 * Handles dialog messages on the handler's thread. A what of −1 dismisses the dialog; any other
 * what is a button index whose obj is the callback. Before the callback runs, each input field's
 * current text is stored in the controller's results under the field's key.
 */
package app.dialog;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public final class DialogHandler extends Handler {
    public WeakReference dialogRef;
    public Object data;

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        Reference dialogRef = this.dialogRef;
        if (what != -1) {
            DialogCallback callback = (DialogCallback) message.obj;
            Object data = this.data;
            // The weak reference must still hold the dialog, or get() returns null here.
            DialogController controller = ((CustomDialog) dialogRef.get()).controller;
            List inputFields = controller.inputFields;
            HashMap results = controller.results;
            if (inputFields != null) {
                HashMap newResults = new HashMap();
                for (InputField field : (List<InputField>) controller.inputFields) {
                    newResults.put(field.key, field.editView.getText().toString());
                }
                // The results map must exist whenever input fields do. Keys already present are
                // overwritten with the fresh texts.
                results.putAll(newResults);
            }
            callback.onResult(data, results, message.what);
        } else {
            ((CustomDialog) dialogRef.get()).dismiss();
        }
    }
}
