/*
 * Replacement click handler for the three buttons of an AlertDialog. It holds the controller's
 * views, messages, handler and dialog interface that PermissionDialog.onCreate reads. A click is
 * matched to a button by identity, and a copy of that button's stored message is sent.
 * PermissionDialog.setButton refreshes the message fields, so later clicks send the new message.
 */
package app.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Takes over the dialog's button clicks. It sends a copy of the pressed button's message (which
 * PermissionDialog.setButton replaces when a button is set again), and in
 * mode 0 it also posts the framework's dismiss message (what 1), but only when dismissOnClick is
 * set.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final View positiveView;
    /**
     * Not final, because PermissionDialog.setButton swaps it when the button is set again; the
     * same holds for the other two messages.
     */
    public Message positiveMessage;
    public final View negativeView;
    public Message negativeMessage;
    public final View neutralView;
    public Message neutralMessage;
    public final AlertDialog dialog;
    /**
     * The dialog controller's handler, not the fragment's: what 1 here is the dismiss message,
     * while PermissionFragment's own handler uses what 1 to remove the fragment.
     */
    public final Handler handler;
    public final DialogInterface dialogInterface;
    public final int mode;

    public DialogButtonListener(AlertDialog dialog,
                         View positiveButton, Message positiveMessage,
                         View negativeButton, Message negativeMessage,
                         View neutralButton, Message neutralMessage,
                         Handler handler, DialogInterface dialogInterface, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.positiveView = positiveButton;
        this.positiveMessage = positiveMessage;
        this.negativeView = negativeButton;
        this.negativeMessage = negativeMessage;
        this.neutralView = neutralButton;
        this.neutralMessage = neutralMessage;
        this.handler = handler;
        this.dialogInterface = dialogInterface;
    }

    @Override
    public final void onClick(View v) {
        Message msg;
        if (this.mode == 0) {
            if (v == this.positiveView && this.positiveMessage != null) {
                // A copy is sent because a sent Message is recycled by its queue; sending the
                // stored one would leave nothing reusable for the next click.
                msg = Message.obtain(this.positiveMessage);
            } else if (v == this.negativeView && this.negativeMessage != null) {
                msg = Message.obtain(this.negativeMessage);
            } else {
                // A click on an unknown view, or on a button without a message, sends nothing, yet
                // in mode 0 it can still dismiss the dialog.
                msg = null;
                if (v == this.neutralView && this.neutralMessage != null) {
                    msg = Message.obtain(this.neutralMessage);
                }
            }

            if (msg != null) {
                msg.sendToTarget();
            }

            // In mode 0 the dialog must be a PermissionDialog, or this cast throws.
            PermissionDialog permissionDialog = (PermissionDialog) this.dialog;
            if (permissionDialog.dismissOnClick) {
                // Sent after the click copy, so the click message is queued first.
                this.handler.obtainMessage(1, this.dialogInterface).sendToTarget();
            }

        } else {
            if (v == this.positiveView && this.positiveMessage != null) {
                msg = Message.obtain(this.positiveMessage);
            } else if (v == this.negativeView && this.negativeMessage != null) {
                msg = Message.obtain(this.negativeMessage);
            } else {
                msg = null;
                if (v == this.neutralView && this.neutralMessage != null) {
                    msg = Message.obtain(this.neutralMessage);
                }
            }

            if (msg != null) {
                msg.sendToTarget();
            }

            // Any other mode posts no dismiss message.

        }
    }

}
