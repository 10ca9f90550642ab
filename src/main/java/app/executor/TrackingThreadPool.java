/*
 * ThreadPoolExecutor that wraps submitted Runnables in TrackedFutureTask and, after each task,
 * extracts any failure the task raised.
 */
package app.executor;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TrackingThreadPool extends ThreadPoolExecutor {

    public TrackingThreadPool(int corePoolSize,
                       int maximumPoolSize,
                       long keepAliveTime,
                       TimeUnit unit,
                       BlockingQueue workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }


    /**
     * A task run through submit finishes inside its future, so t is null even on failure; get on
     * the already completed future surfaces the CancellationException or the ExecutionException
     * cause. An interrupt during get is re-asserted, not treated as a failure.
     */
    @Override
    public final void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        if (t == null && r instanceof Future) {
            try {
                ((Future) r).get();
            } catch (CancellationException ce) {
                t = ce;
            } catch (ExecutionException ee) {
                t = ee.getCause();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }

        if (t != null) {
            t.getMessage();
        }
    }

    @Override
    public final RunnableFuture newTaskFor(Runnable runnable, Object value) {
        // Only a weak reference is kept, so the task record alone does not keep the Runnable
        // reachable.
        TrackedFutureTask future = new TrackedFutureTask(runnable, value);
        future.taskRef = new WeakReference<>(runnable);
        return future;
    }
}
