/*
 * Keeps weakly held task handlers in registration order and offers each dispatched task to them on
 * the main thread, newest first, stopping at the first that returns true. Calls from other threads
 * are reposted to the main looper, so handlers always run there. A task that no live handler
 * accepts is dropped.
 */
package com.melsabex.assistant.mvcs.core.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskHandler;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.client.ProxyHelper;

/**
 * The live task handlers (the old activities), newest last. A dispatched task is offered to them
 * newest first, on the main thread, until one handles it.
 */
public final class ComponentRegistry {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built registry.
     */
    private static volatile ComponentRegistry instance;

    /**
     * Weak references let handlers be collected without being unregistered, and the copy-on-write
     * list lets unregister remove entries while iterating its snapshot.
     */
    private final List<WeakReference<TaskHandler>> handlers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ComponentRegistry() {
    }

    public static ComponentRegistry getInstance(ProxyHelper proxyHelper) {
        if (instance == null) {
            synchronized (ComponentRegistry.class) {
                if (instance == null) {
                    instance = new ComponentRegistry();
                }
            }
        }
        return instance;
    }

    public void register(TaskHandler handler) {
        handlers.add(new WeakReference<>(handler));
    }

    public void unregister(TaskHandler handler) {
        for (WeakReference<TaskHandler> ref : handlers) {
            TaskHandler h = ref.get();
            // Cleared references are pruned in the same pass as the match.
            if (h == null || h == handler) {
                handlers.remove(ref);
            }
        }
    }

    public void dispatch(final Task task) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(task);
                }
            });
            return;
        }
        for (int i = handlers.size() - 1; i >= 0; i--) {
            TaskHandler h = handlers.get(i).get();
            if (h != null && h.handleTask(task)) {
                return;
            }
        }
    }
}
