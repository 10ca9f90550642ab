/*
 * FutureTask that also carries a weak reference to its Runnable, set by
 * TrackingThreadPool.newTaskFor.
 */
package app.executor;

import java.lang.ref.WeakReference;
import java.util.concurrent.FutureTask;

public final class TrackedFutureTask extends FutureTask {
    public WeakReference taskRef;

    public TrackedFutureTask(Runnable runnable, Object result) {
        super(runnable, result);
    }
}
