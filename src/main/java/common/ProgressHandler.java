package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.ixrotor.android.kit.srs.ui.activities.VideoEditActivity;

/**
 * Progress ticker of the edit screen: message 1 refreshes the bar and the time labels, and while
 * the video plays (and the user is not dragging) the next tick is sent at the next whole second.
 */
public class ProgressHandler extends Handler {

    public final WeakReference<VideoEditActivity> activityRef;

    public ProgressHandler(VideoEditActivity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (1 == msg.what) {
            VideoEditActivity activity = activityRef.get();
            if (null != activity) {
                int pos = activity.updateProgress();
                if (activity.videoView.isPlaying() && !activity.userSeeking) {
                    // At 12340 ms the next tick comes 660 ms later.
                    sendEmptyMessageDelayed(1, 1000 - (pos % 1000));
                }
            }
        }
    }
}
