/*
 * Wraps a posted task so that it runs once and then disposes its worker. run records the executing
 * thread, which lets dispose tell whether the task is cancelling itself from inside run.
 */
package scheduler;

import androidx.appcompat.widget.PostedTask;

import disposables.Disposable;

import executor.ExecutorWorker;

/**
 * 任务，由此包装在 {@link PostedTask} 上，用于发生取消事件
 */
public final class ScheduledRunnable implements Disposable, Runnable {

    public final Runnable delegate;
    public final Worker worker;

    public ScheduledRunnable(PostedTask delegate, Worker worker) {
        this.delegate = delegate;
        this.worker = worker;
    }

    public Thread runner;

    @Override
    public final void dispose() {
        // On the running thread with an ExecutorWorker, marks it disposed and shuts down its
        // executor once; otherwise defers to worker.dispose.
        if (runner == Thread.currentThread() && worker instanceof ExecutorWorker) {
            ExecutorWorker executorWorker = (ExecutorWorker) worker;
            if (!executorWorker.disposed) {
                executorWorker.disposed = true;
                executorWorker.executor.shutdown();
            }
        } else {
            worker.dispose();
        }
    }

    @Override
    public final void run() {
        runner = Thread.currentThread();
        try {
            delegate.run();
        } finally {
            // Running in finally releases the worker even when the task throws, and runner is
            // cleared only afterwards so the self-disposal check still matches.
            dispose();
            runner = null;
        }
    }

}
