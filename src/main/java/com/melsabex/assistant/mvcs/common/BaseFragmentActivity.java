/*
 * An AppCompat activity that acts as a TaskHandler. On create it pushes itself onto the shared
 * ActivityStack store and registers with ComponentRegistry, and it undoes both on destroy. It logs
 * events through EventTracker, and its handleTask declines every task.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.core.dispatch.ComponentRegistry;
import com.melsabex.assistant.mvcs.core.dispatch.EventTracker;

import java.util.Stack;

import app.client.ActivityStack;
import app.client.ProxyHelper;

@Deprecated
public class BaseFragmentActivity extends AppCompatActivity implements TaskHandler, View.OnClickListener {

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    /**
     * Looks the view up only when cached is null; the cast is unchecked, so a wrong type fails
     * where the result is assigned.
     */
    @Deprecated
    protected <T> T findView(T cached, int id) {
        if (cached == null) {
            return (T) findViewById(id);
        }
        return cached;
    }

    /**
     * Sends this class's name along with 17 and 1, the same values Task uses as its default flags
     * and level.
     */
    public void logEvent(final String action, final int index, final long delay,
            final Object... extras) {
        EventTracker.getInstance().track(action, getClass().getName(), 17, 1, index, delay, extras);
    }

    public void logEvent(final String action, final int index, final Object... extras) {
        // Same as the other overload with delay fixed at 0.
        EventTracker.getInstance().track(action, getClass().getName(), 17, 1, index, 0L, extras);
    }

    @Override
    public boolean handleTask(Task task) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }
    public boolean isAlive(){
        return !this.isFinishing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Stack) ActivityStack.getInstance().store).push(this);
        // Both the stack push and registration happen after super.onCreate; onDestroy reverses
        // them before super.onDestroy.
        ComponentRegistry.getInstance(ProxyHelper.getInstance()).register(this);
        
    }

    @Override
    protected void onDestroy() {
        ((Stack) ActivityStack.getInstance().store).remove(this);
        ComponentRegistry.getInstance(ProxyHelper.getInstance()).unregister(this);
        super.onDestroy();
    }
}
