package video;

import android.view.Surface;

import session.RecordSessionManager;

/** Output state of a video renderer: its surface, whom to tell and its frame counters. */
public final class VideoRenderer {
    public Surface surface;
    public RecordSessionManager eventDispatcher;
    public boolean frameRendered;
    public int droppedFrames;
    public int renderedFrames;

    public void updateCounters(int dropped, int rendered) {
        droppedFrames += dropped;
        renderedFrames += rendered;
    }
}
