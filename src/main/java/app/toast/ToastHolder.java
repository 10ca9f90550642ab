package app.toast;

import android.content.Context;
import android.widget.Toast;

/** Keeps one Toast so update messages replace each other instead of queueing. */
public final class ToastHolder {
    public final int kind;
    public Toast toast;

    public ToastHolder(int kind) {
        this.kind = kind;
    }

    public Toast getToast(Context context) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        return toast;
    }
}
