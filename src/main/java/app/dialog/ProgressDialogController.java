package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import app.widget.DialogHolder;

/**
 * Holds one update dialog for the update chain and passes its button clicks and its cancel on to
 * clickCallback and cancelCallback.
 */
public final class ProgressDialogController implements DialogHolder, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final int kind;
    public String progressPrefix = "升级中...";
    public boolean cancelable = true;
    public CancelCallback cancelCallback;
    public ClickCallback clickCallback;
    public UpdateAlertDialog dialog;

    public ProgressDialogController(int kind) {
        this.kind = kind;
    }

    /**
     * With null returns the dialog held; with a context (a new prompt) builds a new one unless the
     * held one has it, whose buttons are then hidden until the prompt sets them again.
     */
    @Override
    public UpdateAlertDialog getDialog(Context context) {
        if (dialog != null) {
            Context dialogContext = dialog.getContext();
            if (context == null || (dialogContext instanceof ContextThemeWrapper
                    ? ((ContextThemeWrapper) dialogContext).getBaseContext() : dialogContext) == context) {
                if (context != null) {
                    // a new prompt: the last one's buttons go, the prompt sets its own
                    for (int which = -3; which < 0; which++) {
                        dialog.setButtonText(which, "");
                    }
                }
                return dialog;
            }
        }
        if (context != null) {
            dialog = new UpdateAlertDialog(context);
        }
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (clickCallback != null) {
            clickCallback.onClick(which, this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelCallback != null) {
            cancelCallback.onCancel(this);
        }
    }
}
