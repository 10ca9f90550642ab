package app.widget;

import android.content.Context;

import app.dialog.UpdateAlertDialog;

/** Holds one dialog; getDialog(null) returns the held one, a context builds it when needed. */
public interface DialogHolder {
    UpdateAlertDialog getDialog(Context context);
}
