/*
 * Maps a list position to its section header text by reading the fragment's current data list on
 * every call, so the headers follow whichever list the fragment holds at that moment.
 */
package section;

import com.melsabex.assistant.dadapter.common.DataItem;

import java.util.List;

import org.ixrotor.android.kit.srs.ui.fragments.VideoManagerFragment;

import ui.adapter.SectionDecoration;

/**
 * The video list's sections: an item's day (its key's key, "yyyy-MM-dd").
 */
public final class SectionHeaderProvider {
    public final VideoManagerFragment fragment;
    public SectionDecoration decoration;

    public SectionHeaderProvider(VideoManagerFragment fragment) {
        this.fragment = fragment;
    }

    public String getHeader(int position) {
        List items = fragment.dataList;
        // A list not set yet, or a position outside it such as 5 in a 5-item list, gives null,
        // which SectionDecoration treats as no header.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        DataItem item = (DataItem) items.get(position);
        return item.key == null ? null : item.key.key;
    }
}
