package app.registry;

import app.client.EventDispatchHandler;
import app.client.EventHandler;
import app.client.ProxyHelper;
import app.event.InputEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live pages (activities) and fragments by class name, and the named event handlers. Events
 * handed on by a handler reach the pages and fragments here, on the main thread.
 */
public final class FragmentRegistry {
    private static volatile FragmentRegistry instance;

    public final Map<String, WeakReference<EventHandler>> pages = new ConcurrentHashMap<>();
    public final Map<String, WeakReference<EventHandler>> fragments = new ConcurrentHashMap<>();
    public final Map<String, app.handler.EventHandler> handlers = new ConcurrentHashMap<>();
    public final EventDispatchHandler poster;

    private FragmentRegistry(ProxyHelper supporter) {
        poster = new EventDispatchHandler(this, supporter.getAppContext().getMainLooper());
    }

    public static FragmentRegistry getInstance(ProxyHelper supporter) {
        if (instance == null) {
            synchronized (FragmentRegistry.class) {
                if (instance == null) {
                    instance = new FragmentRegistry(supporter);
                }
            }
        }
        return instance;
    }

    public void register(app.handler.EventHandler handler) {
        handlers.put(handler.getName(), handler);
    }

    /** Queues the event for dispatch on the main thread. */
    public void post(InputEvent event) {
        synchronized (poster) {
            poster.queue.offer(event);
            // Also when no dispatch message is pending although running is set (a looper that
            // dropped its messages, as between tests), so the queue is never left waiting.
            if (!poster.running || !poster.hasMessages(0)) {
                poster.running = true;
                if (!poster.sendMessage(poster.obtainMessage())) {
                    throw new RuntimeException("Could not send handler message");
                }
            }
        }
    }

    /**
     * Gives the event to the page or fragment named by its tag, or, without a tag, to every
     * running page and then fragment until one returns true; then recycles it.
     */
    public void dispatch(InputEvent event) {
        List<WeakReference<EventHandler>> receivers = new ArrayList<>();
        if (event.tag != null) {
            WeakReference<EventHandler> ref = pages.get(event.tag);
            receivers.add(ref != null ? ref : fragments.get(event.tag));
        } else {
            receivers.addAll(pages.values());
            receivers.addAll(fragments.values());
        }
        for (WeakReference<EventHandler> ref : receivers) {
            EventHandler receiver = ref == null ? null : ref.get();
            if (receiver != null && receiver.isRunning() && receiver.handleEvent(event)) {
                break;
            }
        }
        event.recycle();
    }
}
