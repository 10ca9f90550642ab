/*
 * Process-wide entry point for sharing: a lazily built singleton that owns a TargetRegistry cache
 * of ShareTarget objects keyed by name, plus a handler on the main looper. share checks for a
 * target on the main thread and then launches DShareActivity; calls from other threads are posted
 * to the handler as message 1. Targets are created on first lookup and call removeTarget to drop
 * themselves, after which the next lookup builds a new one.
 */
package app.share;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import androidx.core.view.MainThreadHandler;

import com.melsabex.dsharesdk.core.DShareActivity;

import registry.TargetRegistry;

public final class ShareManager {
    public static final byte[] lock;

    public static volatile ShareManager instance;

    public TargetRegistry store;

    public MainThreadHandler handler;

    /**
     * Double-checked locking: the volatile field makes the fully built manager visible to other
     * threads, and the lock stops two threads each building one. Only the context from the first
     * call reaches the registry; later contexts are ignored.
     */
    public static ShareManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    final ShareManager manager = new ShareManager();

                    final TargetRegistry store = new TargetRegistry(context);

                    manager.store = store;

                    manager.handler = new MainThreadHandler(manager, Looper.getMainLooper(), 3);

                    instance = manager;
                }
            }
        }

        return instance;
    }

    public final ShareTarget getTarget(String name) {
        final TargetRegistry registry = store;
        ShareTarget target = (ShareTarget) registry.targets.get(name);

        // On a miss the target is built from its name: qq and sina get an inert no-arg
        // IntentShareTarget, local a working one, wechat a WeChatShareTarget, anything else null.
        // Only non-null targets are cached, so a failed wechat setup is tried again on the next
        // lookup.
        if (target == null) {
            final Context context = registry.context;

            if ("qq".equals(name)) {
                target = new IntentShareTarget();
            } else if (!"wechat".equals(name)) {
                if ("sina".equals(name)) {
                    target = new IntentShareTarget();
                } else if ("local".equals(name)) {
                    target = new IntentShareTarget(context, name);
                } else {
                    target = null;
                }
            } else {
                try {
                    target = new WeChatShareTarget(context, name);
                } catch (ShareException e) {
                    target = null;
                }
            }

            if (target != null) {
                registry.targets.put(name, target);
            }
        }

        return target;
    }

    public final void removeTarget(String name) {
        store.targets.remove(name);
    }

    public final void share(Context context, String name, ShareParams parameters) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // An unknown name, or a wechat target without an app id, drops the request silently.
            if (getTarget(name) == null) return;

            DShareActivity.startShare(context, 1, parameters, name);
        } else {
            // Off the main thread the arguments are packed into an array for the main-thread
            // handler.
            final Message message = Message.obtain();

            message.what = 1;
            message.obj = new Object[] {context, name, parameters, null};
            handler.sendMessage(message);
        }
    }

    static {
        lock = new byte[1];
    }
}
