/*
 * Holds the recording state that every worker polls, turns the codes workers report into state
 * changes, and broadcasts commands to registered listeners. A stop request moves state 10 or 12 to
 * 14 and sends command 3. Each codec release counts stopCount down until the state becomes 11.
 */
package app.recorder.pipeline;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

// ── TrackController ───────────────────────────────────────────────────────────
// Manages encoder lifecycle, stop counting, and listener events.
public final class TrackController {

    public TrackController() { }

    /**
     * The constructor creates neither state nor listeners, so both must be assigned before any
     * worker reports or registers.
     */
    public volatile AtomicInteger state; // recording state
    public int stopCount; // workers still to be released
    public LinkedList listeners;

    public final void addListener(StateListener listener) {
        synchronized (this) {
            if (null != listener) {
                listener.attach(this);
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Example: with stopCount 2, the first -5 leaves 1 and the second sets state 11. Decrements
     * run under this monitor, so concurrent releases are each counted.
     */
    public final void handleEvent(int event) {
        switch (event) {
            case -1: {
                requestStopIfActive();
                break;
            }
            case -2: { // encoder error
                state.set(-100);
                requestStopIfActive();
                break;
            }
            case -5: { // a worker released its codec
                synchronized (this) {
                    if (0 == --stopCount) state.set(11);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only states 10 and 12 lead to a stop, so a repeated request once the state is 14 sends
     * nothing.
     */
    public final void requestStopIfActive() {
        if (10 == state.get() || 12 == state.get()) {
            state.set(14);
            notifyListeners(3);
        }
    }
    public final void clearListeners() {
        synchronized (this) {
            if (null != listeners) listeners.clear();
        }
    }
    public final void notifyListeners(int command) {
        for (Object item : listeners) {
            StateListener listener = (StateListener) item;
            listener.onEvent(command);
        }
    }
}
