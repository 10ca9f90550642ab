package scheduler;

import disposables.Disposable;

/**
 * 观察者，上游发送事件时
 */
public interface Observer {
    /**
     * 当订阅开始
     *
     * @param s subscriber {@link Disposable}
     */
    void onSubscribe(Disposable s);

    /**
     * 当上游成功发送一个事件
     *
     * @param t event
     */
    void onNext(Object t);

    /**
     * 当上游处理完毕，发生错误
     *
     * @param t 错误
     */
    void onError(Throwable t);

    /**
     * 当上游处理完毕
     */
    void onComplete();
}
