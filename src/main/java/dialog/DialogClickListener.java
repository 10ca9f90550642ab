/*
 * Click handler for a popup's cancel row: it dismisses the dialog, then reports position -1 with
 * the stored tag and extra to the listener, if there is one.
 */
package dialog;

import android.app.Dialog;
import android.view.View;

import listener.ItemSelectListener;

/**
 * The cancel row of a bottom list popup: closes the popup and reports -1.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final ItemSelectListener listener;
    public final String tag;
    public final Object extra;
    public final Dialog dialog;

    public DialogClickListener(ItemSelectListener listener, String tag, Object extra, Dialog dialog) {
        this.listener = listener;
        this.tag = tag;
        this.extra = extra;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the listener sees the popup already closed.
        dialog.dismiss();
        if (listener != null) {
            listener.onDialogResult(-1, tag, extra);
        }
    }
}
