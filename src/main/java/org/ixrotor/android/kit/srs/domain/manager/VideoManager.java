package org.ixrotor.android.kit.srs.domain.manager;

import org.ixrotor.android.kit.srs.domain.item.VideoItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The old screens' known videos by path; update stores the item's latest state (e.g. the upload
 * state set when a publish task is created).
 */
public final class VideoManager {
    private static final VideoManager INSTANCE = new VideoManager();

    private final Map<String, VideoItem> videos = new LinkedHashMap<>();

    public static VideoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void update(VideoItem video) {
        videos.put(video.getUriPath(), video);
    }

    /** The known video at path, or null. */
    public synchronized VideoItem getVideo(String path) {
        return videos.get(path);
    }
}
