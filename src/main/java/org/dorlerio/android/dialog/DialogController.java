package org.dorlerio.android.dialog;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.CustomDialog;
import app.dialog.DialogCallback;

/**
 * A dialog of the older screens over the app's CustomDialog: its button clicks reach the
 * DialogListener with the tag, the input fields' texts by name and the putArg values.
 */
public class DialogController implements DialogCallback {

    public interface DialogListener {
        void onDialogClick(DialogController dialog, Object tag, Object data, int which);

        void onDialogResult(DialogController dialog, Object tag, Map<String, Object> data, int which);
    }

    /** A text field of an input dialog. */
    public static class InputField {
        public final String name, text, hint, label;
        public final int inputType;
        public final boolean required;

        public InputField(String name, String text, String hint, String label, int inputType, boolean required) {
            this.name = name;
            this.text = text;
            this.hint = hint;
            this.label = label;
            this.inputType = inputType;
            this.required = required;
        }
    }

    public CustomDialog dialog;
    public final DialogListener listener;
    public final Object tag;
    public final HashMap<String, Object> args = new HashMap<>();
    public boolean autoDismiss = true;

    public DialogController(DialogListener listener, Object tag) {
        this.listener = listener;
        this.tag = tag;
    }

    /** The app's fields for the given ones. */
    public static List<app.dialog.InputField> toFields(List<InputField> fields) {
        List<app.dialog.InputField> result = new ArrayList<>();
        for (InputField field : fields) {
            result.add(new app.dialog.InputField(field.name, field.hint, field.text, result.isEmpty()));
        }
        return result;
    }

    @Override
    public void onResult(Object extra, HashMap results, int which) {
        if (autoDismiss) {
            dialog.dismiss();
        } else {
            // a cancelable dialog's button sends a dismiss message after this one: drop it
            dialog.controller.handler.removeMessages(-1);
        }
        if (null != listener) {
            HashMap<String, Object> data = new HashMap<>(args);
            if (null != results) {
                data.putAll(results);
            }
            // the older screens number a lone button 1, the app's dialog numbers it 0
            listener.onDialogResult(this, tag, data, 1 == dialog.controller.buttons.size() ? 1 : which);
        }
    }

    public void setSize(int width, int height) {
        if (width > 0) {
            dialog.setDialogWidth(width);
        }
        if (height > 0) {
            dialog.controller.height = height;
        }
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setCancelable(boolean cancelable) {
        dialog.controller.cancelable = cancelable;
        dialog.setCancelable(cancelable);
    }

    public void setMessage(String message) {
        dialog.controller.message = message;
        if (null != dialog.controller.messageView) {
            dialog.controller.messageView.setVisibility(View.VISIBLE);
            dialog.controller.messageView.setText(message);
        }
    }

    public void putArg(String key, Object value) {
        args.put(key, value);
    }
}
