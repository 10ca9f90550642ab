/*
 * Base activity that registers itself on creation and unregisters on destruction, both in the
 * shared ActivityStack and in the FragmentRegistry pages map under its class name. Event, release
 * and click handling do nothing by default, so subclasses override what they need.
 */
package app.client;

import android.os.Bundle;
import android.view.View;

import app.event.InputEvent;
import app.registry.FragmentRegistry;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.Stack;

public abstract class BaseActivity extends AppCompatActivity implements EventHandler, View.OnClickListener {

    @Override // app.client.EventHandler
    public boolean handleEvent(InputEvent event) {
        return false;
    }

    @Override // app.client.EventHandler
    public final boolean isRunning() {
        // Reports running until finish has been called.
        return !isFinishing();
    }

    @Override // app.client.EventHandler
    public final void release() {
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Stack) ActivityStack.getInstance().store).push(this);
        FragmentRegistry registry = FragmentRegistry.getInstance(ProxyHelper.getInstance());
        // Held weakly, so the entry does not keep the activity alive; because the key is the class
        // name, two instances of one class share it.
        registry.pages.put(getPageKey(), new WeakReference<>(this));
    }

    @Override
    public void onDestroy() {
        ((Stack) ActivityStack.getInstance().store).remove(this);
        FragmentRegistry registry = FragmentRegistry.getInstance(ProxyHelper.getInstance());
        registry.pages.remove(getPageKey());
        super.onDestroy();
    }

    public final String getPageKey() {
        return getClass().getName();
    }

    public final Object findViewOrSelf(int resId, View targetView) {
        // A supplied view wins; resId is looked up only when targetView is null.
        if (targetView != null) {
            return targetView;
        }
        return findViewById(resId);
    }
}
