package scheduler;

import disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 任务，单个任务，用于调度 {@link Runnable}
 */
public abstract class Worker implements Disposable {


    /**
     * 调度任务
     *
     * @param run 需要调度的任务 {@link Runnable}
     */
    public void schedule(Runnable run) {
        // The returned Disposable is dropped, so work scheduled here cannot be cancelled through
        // this call.
        scheduleWithDelay(run, TimeUnit.NANOSECONDS);
    }

    /**
     * 调度任务，并具有一个延迟时间
     *
     * @param run  需要调度的任务 {@link Runnable}
     * @param unit 时间单位
     * @return 一次性任务{@link Disposable}
     */
    public abstract Disposable scheduleWithDelay(Runnable run, TimeUnit unit);

}
