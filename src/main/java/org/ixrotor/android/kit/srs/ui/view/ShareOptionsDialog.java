package org.ixrotor.android.kit.srs.ui.view;

import android.view.View;

import com.bumptech.glide.AppUtils;

import listener.ItemSelectListener;

/**
 * The old "more" options list, shown as the program's bottom list popup
 * (AppUtils.showBottomListPopWindow) with the cancel text as its last row. A chosen row reaches the
 * listener with its position and the tag; cancel reaches nothing.
 */
public final class ShareOptionsDialog {

    private ShareOptionsDialog() {
    }

    public interface ShareOptionsListener {
        void onMoreItemClick(View dialogView, int itemPosition, Object tag);
    }

    public static void show(String[] options, String cancelText, final ShareOptionsListener listener,
            final Object tag, int selectedIndex) {
        AppUtils.showBottomListPopWindow(options, cancelText, new ItemSelectListener() {
            @Override
            public void onDialogResult(int which, String popupTag, Object extra) {
                if (which >= 0 && listener != null) {
                    listener.onMoreItemClick(null, which, tag);
                }
            }
        }, null, String.valueOf(tag));
    }
}
