/*
 * Native entry points, callable only after MediaEditor.loadSoLib has loaded the libraries that
 * provide them.
 */
package org.ixrotor.android.kit.mediaeditor;

public class MediaEditorNative {

    /**
     * 本地方法：获取FFMPEG版本
     */
    public static native String getFFMpegVersion();

    /**
     * 本地方法：执行FFMPEG命令
     */
    public static native void exeFFMpegCommand(int size, String[] cmdArray, MediaEditor.OnExecuteListener listener);

}
