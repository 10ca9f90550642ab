package app.handler;

import android.util.Log;

import app.event.InputEvent;
import app.registry.FragmentRegistry;

import java.util.Map;

/**
 * A handler registered by name (getName) that takes the events posted under that name and then
 * sends them on to the receiving pages and fragments.
 */
public abstract class EventHandler {
    public FragmentRegistry registry;
    public Map extras;

    public abstract String getName();

    /** Handles the event; a handler calls proceed or finish to pass it on to the receivers. */
    public abstract boolean handle(InputEvent event);

    public InputEvent obtainEvent(int flags) {
        return new InputEvent(flags, false);
    }

    /** Sends the event on to its receivers, on the main thread. */
    public void proceed(InputEvent event) {
        registry.post(event);
    }

    /** Ends the handling of the event and sends it on to its receivers. */
    public void finish(InputEvent event) {
        proceed(event);
    }

    /** Passes the event on unhandled (when handling failed). */
    public void skip(InputEvent event) {
        finish(event);
    }

    /** Runs handle; an event whose handling throws is passed on through skip. */
    public final void run(InputEvent event) {
        try {
            handle(event);
        } catch (RuntimeException e) {
            Log.e("EventHandler", getName() + " failed", e);
            skip(event);
        }
    }
}
