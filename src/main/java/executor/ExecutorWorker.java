/*
 * Submits each run to the wrapped executor right away and hands back a Disposable that cancels
 * that task with interruption.
 */
package executor;

import disposables.Disposable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import scheduler.Worker;

/**
 * A Worker that runs its tasks on an ExecutorService; disposing it shuts the executor down.
 */
public final class ExecutorWorker extends Worker {
    public final ExecutorService executor;
    public volatile boolean disposed;

    public ExecutorWorker(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public Disposable scheduleWithDelay(Runnable run, TimeUnit unit) {
        // After dispose, nothing is submitted and the worker itself is returned, so disposing that
        // result again does nothing.
        if (disposed) {
            return this;
        }
        Future<?> future = executor.submit(run);
        return () -> future.cancel(true);
    }

    @Override
    public void dispose() {
        // Guarded so the shutdown happens once.
        if (!disposed) {
            disposed = true;
            executor.shutdown();
        }
    }
}
