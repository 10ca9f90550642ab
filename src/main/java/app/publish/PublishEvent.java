package app.publish;

import com.melsabex.assistant.dadapter.common.DataItem;

import java.util.HashMap;

import org.ixrotor.android.kit.srs.entities.PublishInfo;

/**
 * One recorded video in the list: its file, its day (key.key, "yyyy-MM-dd") and where it has been
 * published (publishInfos by platform id: 1 Douyin, 2 Kuaishou).
 */
public class PublishEvent extends DataItem {
    public String path;
    /** The file name, extension included. */
    public String title;
    public long size;
    public long lastModified;
    public String md5;
    public String description;
    public final HashMap<Integer, PublishInfo> publishInfos = new HashMap<>();

    public boolean hasFlag(int platformId) {
        return publishInfos.containsKey(platformId);
    }

    public boolean isPublished(int platformId) {
        return hasFlag(platformId);
    }

    public String getTitle() {
        return title;
    }

    /** The file name up to its first dot (the part the rename dialog edits). */
    public String getName() {
        int index = null == title ? -1 : title.indexOf(".");
        return -1 != index ? title.substring(0, index) : title;
    }
}
