package androidx.coordinatorlayout.widget;

import app.publish.PublishEvent;

import java.util.Comparator;

/**
 * The project's order of the video list (VideoLoader.EXECUTOR, kind 7): the newest file first.
 */
public final class NewestFirstComparator implements Comparator<PublishEvent> {
    public final int kind;

    public NewestFirstComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(PublishEvent a, PublishEvent b) {
        return Long.compare(b.lastModified, a.lastModified);
    }
}
