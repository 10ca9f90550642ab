package session;

import org.ixrotor.android.kit.srs.entities.PublishInfo;

/**
 * Told (on the main thread) when a video was published to a platform and recorded in publish_info.
 */
public interface RecordListener {
    void onPublished(int platformId, PublishInfo publishInfo);
}
