package app.queue;

import app.event.InputEvent;

import java.util.ArrayDeque;

/**
 * The queue of events waiting for the main thread.
 */
public final class EventQueue {
    private final ArrayDeque<InputEvent> events;

    public EventQueue(int initialCapacity) {
        events = new ArrayDeque<>(initialCapacity);
    }

    public synchronized void offer(InputEvent event) {
        events.offer(event);
    }

    public synchronized InputEvent poll() {
        return events.poll();
    }
}
