package app.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.client.EventHandler;
import app.client.ProxyHelper;
import app.registry.FragmentRegistry;

import event.EventBus;
import event.EventMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The event bus routes a message through the handler named by its type and hands the event to the
 * page or fragment named by its tag, or to all of them, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusRoutingTest {

    static final class Receiver implements EventHandler {
        final List<Integer> what = new ArrayList<>();
        final List<Object> args = new ArrayList<>();

        @Override
        public boolean handleEvent(InputEvent event) {
            // Only this test's events: the apps of earlier tests may still have delayed bus messages under way.
            if (!"message".equals(event.type) || !"payload".equals(event.getObject(String.class))) {
                return false;
            }
            what.add(event.what);
            args.add(event.getObject(String.class));
            return false;
        }

        @Override
        public boolean isRunning() {
            return true;
        }

        @Override
        public void release() {
        }
    }

    private final Receiver page = new Receiver();
    private final Receiver fragment = new Receiver();

    @Before
    public void register() {
        FragmentRegistry registry = FragmentRegistry.getInstance(ProxyHelper.getInstance());
        registry.pages.clear();
        registry.fragments.clear();
        registry.pages.put("page", new WeakReference<>(page));
        registry.fragments.put("fragment", new WeakReference<>(fragment));
    }

    private static EventMessage message(int what, String tag, boolean sync) {
        EventMessage message = EventMessage.obtain();
        message.type = "message";
        message.what = what;
        message.tag = tag;
        message.sync = sync;
        message.args = new Object[]{"payload"};
        return message;
    }

    @Test
    public void taggedMessageReachesOnlyItsReceiverOnTheMainThread() {
        EventBus.post(message(49, "fragment", true));
        // Not yet: the receivers get events from the main looper.
        assertEquals(0, fragment.what.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(49), fragment.what);
        assertEquals(List.of("payload"), fragment.args);
        assertEquals(0, page.what.size());
    }

    @Test
    public void untaggedAsyncMessageReachesEveryReceiver() throws Exception {
        EventBus.post(message(33, null, false));
        // Wait for the bus thread to have run the handler.
        EventBus.getInstance().worker.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(33), page.what);
        assertEquals(List.of(33), fragment.what);
    }
}
