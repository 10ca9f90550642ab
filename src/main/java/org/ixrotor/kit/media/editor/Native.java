/*
 * Declares the native entry point MediaEditor uses to run a command's argument list with a
 * listener.
 */
package org.ixrotor.kit.media.editor;

public class Native {

    /**
     * @param listener onExecuteListener 内部实现类把外部的接口监听进行一次封装，对数据做预处理，使外部以立即执行的接口回调方式处理结果。
     *                 这里的进度为绝对进度。
     */
    public native static void execute(int argc, String[] argv, MediaEditor.OnExecuteListener listener);

}
