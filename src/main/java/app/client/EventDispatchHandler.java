/*
 * Drains queued input events on its looper thread and passes each to the registry's dispatch, in
 * slices of about ten milliseconds. Each slice handles at least one event. When a slice runs out
 * with events left, it sends itself another message, so other work on the looper can run between
 * slices. The running flag tells whether draining is still scheduled.
 */
package app.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.event.InputEvent;
import app.queue.EventQueue;
import app.registry.FragmentRegistry;

public final class EventDispatchHandler extends Handler {
    public final FragmentRegistry dispatcher;
    /**
     * Cleared under this handler's monitor once the queue is found empty, and also cleared when
     * dispatch throws.
     */
    public boolean running;
    public final int timeSliceMillis;
    public final EventQueue queue;

    public EventDispatchHandler(FragmentRegistry dispatcher, Looper looper) {
        super(looper);
        this.dispatcher = dispatcher;
        this.timeSliceMillis = 10;
        this.queue = new EventQueue(12);
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            long uptimeMillis = SystemClock.uptimeMillis();
            do {
                InputEvent event = queue.poll();
                if (event == null) {
                    // A second poll under the lock catches an event enqueued just after the first
                    // poll came back empty.
                    synchronized (this) {
                        event = queue.poll();
                        if (event == null) {
                            running = false;
                            return;
                        }
                    }
                }
                dispatcher.dispatch(event);
            } while (SystemClock.uptimeMillis() - uptimeMillis < this.timeSliceMillis);
            // The time slice is used up; the remaining events are handled by a rescheduled message.
            if (!sendMessage(obtainMessage())) {
                throw new RuntimeException("Could not send handler message");
            }
        } catch (Throwable e) {
            running = false;
            throw e;
        }
        // Reached only after a slice ends with a reschedule; the early return for an empty queue
        // skips it.
        running = true;
    }
}
