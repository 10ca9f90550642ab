/*
 * Looks up the EventHandler registered in FragmentRegistry under the message's type, copies the
 * message into an event obtained from that handler, and runs the handler. Async messages run on a
 * single background thread after the delay; sync ones run on the main thread when delayed, or
 * directly on the caller otherwise. An unknown type is logged and dropped.
 */
package event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.client.ProxyHelper;
import app.event.InputEvent;
import app.handler.EventHandler;
import app.registry.FragmentRegistry;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Routes a posted EventMessage to the handler registered under its type, on the posting thread
 * (sync) or on the bus thread, after its delay.
 */
public final class EventBus {
    private static volatile EventBus instance;

    /**
     * One thread, so async events run one at a time in order of their due times.
     */
    public final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public static void post(EventMessage message) {
        EventBus bus = getInstance();
        FragmentRegistry registry = FragmentRegistry.getInstance(ProxyHelper.getInstance());
        final EventHandler handler = registry.handlers.get(message.type);
        if (handler == null) {
            Log.w("EventBus", "no handler named " + message.type);
            return;
        }
        final InputEvent event = handler.obtainEvent(message.sync ? 0 : 2);
        event.type = message.type;
        event.tag = message.tag;
        event.what = message.what;
        event.arg1 = message.arg;
        event.payload = message.args;
        event.request = message;
        Runnable run = () -> handler.run(event);
        if (!message.sync) {
            // A negative delay is clamped to zero, so the event runs as soon as the thread is
            // free.
            bus.worker.schedule(run, Math.max(0, message.delay), TimeUnit.MILLISECONDS);
        } else if (message.delay > 0) {
            bus.mainHandler.postDelayed(run, message.delay);
        } else {
            run.run();
        }
    }
}
