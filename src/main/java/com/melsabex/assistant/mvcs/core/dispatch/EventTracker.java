package com.melsabex.assistant.mvcs.core.dispatch;

import com.melsabex.assistant.mvcs.aidl.Task;

import app.client.ProxyHelper;

/**
 * Turns a logged event (action, index, values) into a Task and dispatches it to the live
 * components: a String first value becomes the tag and the "path" extra, a second String the
 * "ext" extra, a number first value the delay.
 */
public final class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(String action, String className, int flags, int level, int index, long delay,
            Object... extras) {
        Task task = Task.obtain(action, index);
        task.setName(className);
        task.setFlags(flags);
        task.setLevel(level);
        task.setDelay(delay);
        task.setArgs(extras);
        if (extras != null && extras.length > 0) {
            if (extras[0] instanceof String) {
                task.setTag((String) extras[0]);
                task.putStringExtra("path", (String) extras[0]);
                if (extras.length > 1 && extras[1] instanceof String) {
                    task.putStringExtra("ext", (String) extras[1]);
                }
            } else if (extras[0] instanceof Number) {
                task.setDelay(((Number) extras[0]).longValue());
            }
        }
        ComponentRegistry.getInstance(ProxyHelper.getInstance()).dispatch(task);
    }
}
