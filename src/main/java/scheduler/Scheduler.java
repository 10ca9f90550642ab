package scheduler;

import androidx.appcompat.widget.PostedTask;

import disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 调度器，基于此方法调度 {@link PostedTask}
 */
public abstract class Scheduler {

    /*
     * 偏移容忍度
     */
    static {
        TimeUnit.MINUTES.toNanos(
                Long.getLong("rx2.scheduler.drift-tolerance", 15L));
    }

    /**
     * 调度一个任务，直接执行
     *
     * @param run 需要执行的任务 {@link PostedTask}
     */
    public Disposable scheduleDirect(PostedTask run) {
        return scheduleDirectWithDelay(run, TimeUnit.NANOSECONDS);
    }

    /**
     * 调度一个任务，并等待一段时间后执行
     *
     * @param run   需要执行的任务 {@link PostedTask}
     * @param unit  时间单位
     * @return 一次性任务 {@link Disposable}
     */
    public Disposable scheduleDirectWithDelay(PostedTask run, TimeUnit unit) {
        // Each call makes a fresh worker owned by the returned task; disposing that task releases
        // this worker.
        final Worker worker = createWorker();

        final ScheduledRunnable task = new ScheduledRunnable(run, worker);

        worker.scheduleWithDelay(task, unit);

        // Callers get the wrapper, not the worker's own Disposable.
        return task;
    }

    /**
     * 创建工作者
     *
     * @return 工作者
     */
    public abstract Worker createWorker();
}
