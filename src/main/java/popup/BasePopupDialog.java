package popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashSet;

/**
 * A dialog shown as a popup at the bottom of the screen, full width, in the given style. It is its
 * own dismiss listener and passes the dismissal on to its listeners.
 */
public class BasePopupDialog extends Dialog implements DialogInterface.OnDismissListener {
    public HashSet<DialogInterface.OnDismissListener> listeners;

    public BasePopupDialog(Context context, int themeResId) {
        super(context, themeResId);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listeners != null) {
            for (DialogInterface.OnDismissListener listener : listeners) {
                listener.onDismiss(dialog);
            }
        }
    }
}
