package org.ixrotor.android.kit.srs.domain.stats;

import android.util.Log;

/** Usage events of the old edit screens (no analytics service in this build): written to the log. */
public final class EventTracker {

    private EventTracker() {
    }

    public static void trackEvent(String event) {
        Log.i("EventTracker", "event " + event);
    }
}
