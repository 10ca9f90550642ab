package loader;

import media.DoneEvent;

/** Told when a piece of work is done, and asked to flush what it holds. */
public interface DoneListener {
    void onDone(DoneEvent event);

    void flushFragment();
}
