/*
 * Settles the record-settings choice after a microphone request: one refused permission rolls the
 * selection back, and only when all are granted is the audio source stored and applied.
 */
package app.callbacks;

import java.util.LinkedList;

import app.permission.AbstractPermissionPage;
import app.permission.PermissionChecker;
import app.permission.PermissionItem;

import com.tencent.mmkv.MMKV;

import org.ixrotor.android.kit.srs.ui.dialog.SelectItem;
import org.ixrotor.android.kit.srs.ui.fragments.ScreenRecorderFragment_v2;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;

/**
 * The answer to the microphone request made when an audio mode that records sound is picked in
 * the record-settings popup: granted applies and stores the mode, refused restores the previous
 * selection.
 */
public final class AudioPermissionCallback extends AbstractPermissionPage {
    public final ScreenRecorderFragment_v2 fragment;
    public final int audioSource;
    public final SelectItem item;
    public final SelectItem previousItem;

    public AudioPermissionCallback(ScreenRecorderFragment_v2 fragment, int audioSource, SelectItem item,
            SelectItem previousItem) {
        this.fragment = fragment;
        this.audioSource = audioSource;
        this.item = item;
        this.previousItem = previousItem;
    }

    @Override
    public String getPermissionName() {
        return null;
    }

    @Override
    public void updateItems(LinkedList<PermissionItem> items) {
        // An empty list counts as granted, since the loop then falls through to saving.
        for (PermissionItem permissionItem : items) {
            // The first item not GRANTED undoes the pick: the new item is deselected, the previous
            // one, if any, reselected and set back as the popup's selection.
            if (permissionItem.state != PermissionChecker.GRANTED) {
                item.selected = false;
                if (previousItem != null) {
                    previousItem.selected = true;
                }
                if (fragment.settingsPopup != null) {
                    fragment.settingsPopup.selectedItem = previousItem;
                }
                return;
            }
        }
        // The source is saved in MMKV under sk_ra, then set on the live record config and shown in
        // the label.
        MMKV.defaultMMKV().encode("sk_ra", audioSource);
        ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().audioSource = audioSource;
        fragment.audioValueTv.setText(item.label);
    }
}
