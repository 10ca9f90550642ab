/*
 * AlertDialog that routes its button clicks to a DialogResultListener and can change a button's
 * text after it is shown. onCreate reads the internal AlertController fields by reflection and
 * installs a DialogButtonListener on all three buttons. Once created is true, setButton writes the
 * new text and message into the same controller and the live button. Any reflection failure is
 * swallowed, leaving the framework's default button handling in place.
 */
package app.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import reflect.ReflectUtils;

public final class PermissionDialog extends AlertDialog implements DialogInterface.OnClickListener {
     /**
      * Lets a listener tell which request produced a click; PermissionRequestFragment reacts only
      * to its own tag.
      */
     public String requestTag;
     public DialogResultListener listener;
     public boolean created;
     public final HashMap extras;
     /**
      * Read by DialogButtonListener after each click to decide whether to post the dismiss
      * message.
      */
     public boolean dismissOnClick;
     public DialogButtonListener buttonListener;
    public static void setButtonText(Button button, String text) {
        // Empty or null text hides the button, so a blank label removes it from the layout; a null
        // button is ignored.
        if (button != null) {
            int visibility;
            if (TextUtils.isEmpty(text)) {
                visibility = View.GONE;
            } else {
                button.setText(text);
                visibility = View.VISIBLE;
            }

            button.setVisibility(visibility);
        }

    }

    public PermissionDialog(FragmentActivity activity) {
        super(activity);
        this.dismissOnClick = false;
        this.created = false;
        this.extras = new HashMap();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogResultListener listener = this.listener;
        if (listener != null) {
            listener.onDialogClick(this, which);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the controller's views first, so the button fields read below are
        // filled in only after it returns.
        super.onCreate(savedInstanceState);
        // Set before the reflection, so setButton takes the reflective path even if the lookups
        // below fail.
        this.created = true;

        try {
            Object alert = ReflectUtils.getField(this, "android.app.AlertDialog", "mAlert");
            View mButtonPositiveView = (View) ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonPositive");
            Message mButtonPositiveMessageView = (Message) ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonPositiveMessage");
            View mButtonNegativeView = (View) ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonNegative");
            Message mButtonNegativeMessageView = (Message) ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonNegativeMessage");
            View mButtonNeutralView = (View) ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonNeutral");
            Message mButtonNeutralMessageView = (Message) ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonNeutralMessage");
            Handler mHandlerView = (Handler) ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mHandler");
            DialogInterface mDialogInterfaceView = (DialogInterface) ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mDialogInterface");
            // Mode 0 makes the listener post the controller's dismiss message when dismissOnClick
            // is set.
            DialogButtonListener listener = new DialogButtonListener(this, mButtonPositiveView, mButtonPositiveMessageView, mButtonNegativeView, mButtonNegativeMessageView,
                mButtonNeutralView, mButtonNeutralMessageView, mHandlerView, mDialogInterfaceView, 0);
            this.buttonListener = listener;
            mButtonPositiveView.setOnClickListener(listener);
            mButtonNegativeView.setOnClickListener(listener);
            mButtonNeutralView.setOnClickListener(listener);
        } catch (Exception e) {
        }

    }

    @Override
    public final void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Before onCreate the super call is enough, since buttons are built later from the stored
        // text. Afterwards, the controller's text field, the live button and the message that
        // buttonListener sends are all updated, and text must be non-null because toString runs
        // outside the try.
        super.setButton(which, text, listener);
        if (this.created) {
            String btnText = text.toString();
            try {
                Object alert = ReflectUtils.getField(this, "android.app.AlertDialog", "mAlert");
                Button button;
                // A which value other than the three button constants returns after the super call
                // with nothing else changed.
                switch(which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        ReflectUtils.setField("mButtonNeutralText", alert, btnText);
                        button = (Button)ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonNeutral");
                        buttonListener.neutralMessage = (Message) ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonNeutralMessage");
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        ReflectUtils.setField("mButtonNegativeText", alert, btnText);
                        button = (Button)ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonNegative");
                        buttonListener.negativeMessage = (Message) ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonNegativeMessage");
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        ReflectUtils.setField("mButtonPositiveText", alert, btnText);
                        button = (Button)ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonPositive");
                        buttonListener.positiveMessage = (Message) ReflectUtils.getField(alert, "com.android.internal.app.AlertController", "mButtonPositiveMessage");
                        break;
                    default:
                        return;
                }

                // Empty text hides the live button, and non-empty text shows it again.
                setButtonText(button, btnText);
            } catch (Throwable e) {
            }

        }
    }

}
