/*
 * Robolectric tests of task dispatch through ComponentRegistry and EventTracker, plus Task pooling
 * and a TBaseAppCompatActivity subclass that intercepts its own create. The handler() factory
 * builds TaskHandlers that write into the shared seen list and the last field, so each assertion
 * reads the order of calls and the Task that arrived. Handlers are registered and unregistered by
 * hand, and the ones a test adds are removed again before it ends.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TBaseAppCompatActivity;
import com.melsabex.assistant.mvcs.common.TaskHandler;
import com.melsabex.assistant.mvcs.core.dispatch.ComponentRegistry;
import com.melsabex.assistant.mvcs.core.dispatch.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.client.ProxyHelper;

/**
 * How the old edit tabs talk to their screen (sendMessage -> logEvent -> EventTracker): a path
 * arrives as tag and "path" extra, a second text as "ext", a number as the delay; the newest
 * handler goes first and one that handles the task ends the walk. A recycled task is handed out
 * again, and an old screen that takes over its own creation still gets created.
 */
@RunWith(RobolectricTestRunner.class)
public class OldTaskDispatchTest {

    /**
     * Names of the handlers called, in call order; it is never cleared, so later dispatches add to
     * the earlier ones.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * The Task seen by the most recent handler call, whichever handler that was.
     */
    private Task last;

    /**
     * Returns a handler of type 1 whose handleTask records its name and task and returns the given
     * flag, which decides whether the walk stops after it.
     */
    private TaskHandler handler(final String name, final boolean handles) {
        return new TaskHandler() {
            public int getType() { return 1; }
            public String getClassName() { return name; }
            public boolean handleTask(Task task) {
                seen.add(name);
                last = task;
                return handles;
            }
        };
    }

    @Test
    public void valuesMapAndNewestHandlesFirst() {
        ComponentRegistry registry = ComponentRegistry.getInstance(ProxyHelper.getInstance());
        TaskHandler older = handler("older", false);
        TaskHandler newer = handler("newer", true);
        registry.register(older);
        // newer is registered after older, so the expected order puts it first.
        registry.register(newer);

        // Traced values: 97 becomes the index, "/v/a.gif" becomes both the tag and the "path"
        // extra, and ".gif" becomes "ext".
        EventTracker.getInstance().track("action_message", "x", 17, 1, 97, 0L, "/v/a.gif", ".gif");
        // Only newer appears because it returned true, which ends the walk before older is called.
        assertEquals("[newer]", seen.toString());
        assertEquals(97, last.getIndex());
        assertEquals("/v/a.gif", last.getTag());
        assertEquals("/v/a.gif", last.getStringExtra("path", null));
        assertEquals(".gif", last.getStringExtra("ext", null));

        registry.unregister(newer);
        // With newer gone only older remains, and seen still holds the first call, hence "[newer,
        // older]"; the trailing 4000L lands in the delay.
        EventTracker.getInstance().track("action_message", "x", 17, 1, 177, 0L, 4000L);
        assertEquals("[newer, older]", seen.toString());
        assertEquals(4000L, last.getDelay());
        // This call passes no string value, so the task carries no tag.
        assertNull(last.getTag());
        // Removed here so handlers from this test do not receive tasks dispatched by later tests
        // through the same registry.
        registry.unregister(older);
    }

    @Test
    public void recycledTaskIsHandedOutAgain() {
        Task task = Task.obtain("a", 1);
        // The task is marked recyclable first; only in that state does the test expect recycle to
        // return it to obtain.
        task.setRecyclable(true);
        task.recycle();
        // assertSame checks identity, so a fresh Task with equal fields would fail.
        assertSame(task, Task.obtain("b", 2));
    }

    /**
     * A screen whose interceptCreate returns true, with no content view and layout id 0, so only
     * the base class's handling of an intercepted create is exercised.
     */
    public static class InterceptingScreen extends TBaseAppCompatActivity {
        @Override
        protected boolean interceptCreate(Bundle savedInstanceState) {
            return true;
        }

        @Override
        protected View getContentView() {
            return null;
        }

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
        }
    }

    @Test
    public void screenThatInterceptsItsCreateIsStillCreated() {
        ActivityController<InterceptingScreen> screen = Robolectric.buildActivity(InterceptingScreen.class).create();
        // The lifecycle must still reach CREATED even though the subclass took over its own
        // creation.
        assertEquals(Lifecycle.State.CREATED, screen.get().getLifecycle().getCurrentState());
        screen.destroy();
    }
}
