package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

/**
 * The update dialogs (checking, prompt and download progress). Its buttons report clicks without
 * closing the dialog, so the prompt can go on showing the download; the update code dismisses it.
 */
public class UpdateAlertDialog extends AlertDialog {
    private final SparseArray<DialogInterface.OnClickListener> listeners = new SparseArray<>();

    public UpdateAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        listeners.put(whichButton, listener);
        super.setButton(whichButton, text, listener);
        // a dialog built before (a prompt shown again) shows the new label at once
        setButtonText(whichButton, String.valueOf(text));
    }

    @Override
    public void show() {
        super.show();
        for (int i = 0; i < listeners.size(); i++) {
            final int which = listeners.keyAt(i);
            final DialogInterface.OnClickListener listener = listeners.valueAt(i);
            Button button = getButton(which);
            if (button != null) {
                button.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClick(this, which);
                    }
                });
            }
        }
    }

    /** Empty text hides the button. */
    public void setButtonText(int whichButton, String text) {
        Button button = getButton(whichButton);
        if (button != null) {
            button.setText(text);
            button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
