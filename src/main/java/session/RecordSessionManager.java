package session;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.bumptech.glide.AppUtils;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.ixrotor.android.kit.srs.app.App;
import org.ixrotor.android.kit.srs.entities.PublishInfo;
import org.ixrotor.android.lib.openvideo.douyin.DouYinEntryActivity;

/**
 * Publishes videos to the short-video platforms (1 Douyin, 2 Kuaishou) and records each successful
 * publish as a publish_info row (video_id = the file's MD5), then tells the listeners.
 */
public final class RecordSessionManager {
    private static volatile RecordSessionManager instance;

    public final Set<RecordListener> listeners = new CopyOnWriteArraySet<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static RecordSessionManager getInstance() {
        if (instance == null) {
            synchronized (RecordSessionManager.class) {
                if (instance == null) {
                    instance = new RecordSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Hands the video to the platform's app; its answer comes back through notifyResult. Only
     * Douyin has an SDK in the app; false when the platform cannot take it.
     */
    public boolean publish(int platformId, Activity activity, String path, String description) {
        if (platformId != 1) {
            com.bumptech.glide.Utils.showToast("Publishing to this platform is not available");
            return false;
        }
        VideoObject video = new VideoObject();
        video.mVideoPaths = new ArrayList<>();
        video.mVideoPaths.add(path);
        Share.Request request = new Share.Request();
        request.mMediaContent = new MediaContent(video);
        // The answer carries the state back: the video id the publish_info row is keyed by.
        request.mState = AppUtils.getFileMd5(path);
        request.callerLocalEntry = DouYinEntryActivity.class.getName();
        DouYinOpenApi openApi = DouYinOpenApiFactory.create(activity);
        return openApi.share(request);
    }

    /** The platform's answer: code 0 on success; data holds "video_id". */
    public void notifyResult(int code, int platformId, Bundle data) {
        final String videoId = data == null ? null : data.getString("video_id");
        if (code != 0 || videoId == null) {
            return;
        }
        final PublishInfo info = new PublishInfo();
        info.setVideoId(videoId);
        info.setPlatformId(platformId);
        // The database refuses the main thread.
        ArchTaskExecutor.getIOThreadExecutor().execute(() -> {
            App.getDatabase().getPublishInfoDao().insert(info);
            handler.post(() -> {
                for (RecordListener listener : listeners) {
                    listener.onPublished(platformId, info);
                }
            });
        });
    }
}
