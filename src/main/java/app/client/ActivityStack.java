/*
 * Keeps one untyped store whose type the int constructor picks, and each method that uses the
 * store casts it to the type it expects, so that method only works on an instance of the matching
 * kind. The shared getInstance object holds a stack of activities. BaseActivity pushes onto it and
 * removes from it, and the start, peek and pop methods read from its top. The opened flag acts as
 * a gate under this object's monitor: tryOpen sets it and wakes waiters, close clears it, and the
 * await methods block until it is set.
 */
package app.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import app.log.AppLog;

import com.bumptech.glide.load.engine.Resource;

import java.util.Stack;

public final class ActivityStack {
    /**
     * Built with double-checked locking; volatile so another thread never sees a half-built
     * instance.
     */
    public static volatile ActivityStack instance;

    public Object store;
    public boolean opened;

    // The kind selects what the store holds: a flag array, nothing, a recycling handler or an activity stack.
    public ActivityStack(int kind) {
        if (kind != 1) {
            if (kind != 2) {
                if (kind != 3) {
                    if (kind != 5) {
                        opened = false;
                        store = new Stack<>();
                        return;
                    }
                    // Only messages with what 1 are handled: their Resource is recycled on the
                    // main thread, and any other message returns false.
                    store = new Handler(Looper.getMainLooper(), msg -> {
                        if (msg.what != 1) return false;
                        ((Resource) msg.obj).recycle();
                        return true;
                    });
                    return;
                }
                return;
            }
            return;
        }
        store = new SparseBooleanArray();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack(0);
                }
            }
        }
        return instance;
    }

    public final void startActivity(Class<?> activityClass, Bundle bundle, int... flags) {
        Stack<Activity> stack = (Stack<Activity>) store;
        int index = stack.size();
        if (index >= 1) {
            // Launches from the top entry as the context; with an empty stack the call starts
            // nothing.
            Activity topActivity = stack.get(index - 1);
            Intent intent = new Intent(topActivity, activityClass);
            int length = flags.length;
            for (int i = 0; i < length; i++) {
                int flag = flags[i];
                intent.addFlags(flag);
            }
            intent.putExtras(bundle);
            topActivity.startActivity(intent);
        }
    }

    public final Activity peekActivity() {
        Stack<Activity> stack = (Stack<Activity>) store;
        if (stack.isEmpty()) {
            return null;
        }
        // Drops null or finishing entries from the top until a live one is found, so later calls
        // skip them; e.g. [A, B finishing] pops B, returns A and leaves [A].
        while (true) {
            Activity activity = stack.peek();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
            stack.pop();
            if (stack.isEmpty()) {
                return null;
            }
        }
    }

    public final Activity popActivity() {
        Stack<Activity> stack = (Stack<Activity>) store;
        if (stack.isEmpty()) {
            return null;
        }
        while (true) {
            // Unlike peekActivity, this removes even the activity it returns; [A, B finishing]
            // returns A and leaves an empty stack.
            Activity activity = stack.pop();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
            if (stack.isEmpty()) {
                return null;
            }
        }
    }

    public final void runOrPost(Resource resource, boolean force) {
        synchronized (this) {
            // opened is true only while an inline recycle runs, so a recycle that triggers another
            // one on this thread posts it to the handler, as a forced call does.
            if (opened || force) {
                ((Handler) store).obtainMessage(1, resource).sendToTarget();
            } else {
                opened = true;
                resource.recycle();
                opened = false;
            }
        }
    }

    public final SparseBooleanArray snapshot() {
        // Seals the flag array: afterwards addKey and another snapshot fail the state check, and
        // the caller gets a copy, not the store itself.
        AppLog.checkState(!opened);
        opened = true;
        return ((SparseBooleanArray) store).clone();
    }

    public final void addKey(int key) {
        AppLog.checkState(!opened);
        ((SparseBooleanArray) store).append(key, true);
    }

    public final synchronized void awaitOpen() throws InterruptedException {
        while (!opened) {
            wait();
        }
    }

    public final synchronized void awaitOpenUninterruptibly() {
        boolean interrupted = false;
        // An interrupt does not end the wait; it is remembered and re-asserted once the gate
        // opens.
        while (!opened) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public final synchronized void close() {
        // Wakes no one; waiters keep blocking until the next successful tryOpen.
        opened = false;
    }

    public final synchronized boolean tryOpen() {
        // Only the call that flips the flag from false to true returns true; later calls get false
        // until close.
        if (opened) {
            return false;
        }
        opened = true;
        notifyAll();
        return true;
    }

    public ActivityStack(boolean opened, String store) {
        this.opened = opened;
        this.store = store;
    }
}
