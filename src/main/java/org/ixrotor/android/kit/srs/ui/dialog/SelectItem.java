/*
 * A labelled selectable value that starts unselected.
 */
package org.ixrotor.android.kit.srs.ui.dialog;

import com.melsabex.assistant.dadapter.common.DataItem;

public final class SelectItem extends DataItem {

    public final String label;
    public final Object value;

    public SelectItem(String label, Object value) {
        // Passes 0, the key under which the recorder screen registers its row holder class.
        super(0);
        this.label = label;
        this.value = value;
        selected = false;
    }
}
