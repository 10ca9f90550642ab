package app.recorder.pipeline;

/**
 * A member of a TrackController: attached when added, then told its events (1 prepare, 2 start,
 * 3 stop, 4 pause, 5 resume).
 */
public interface StateListener {
    void attach(TrackController controller);

    void onEvent(int event);
}
