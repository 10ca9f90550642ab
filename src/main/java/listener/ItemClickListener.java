package listener;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * A row click in a bottom list popup: closes the popup and reports the row position.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final ItemSelectListener listener;
    public final String tag;
    public final Object extra;
    public final Dialog dialog;

    public ItemClickListener(ItemSelectListener listener, String tag, Object extra, Dialog dialog) {
        this.listener = listener;
        this.tag = tag;
        this.extra = extra;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        if (listener != null) {
            listener.onDialogResult(position, tag, extra);
        }
    }
}
