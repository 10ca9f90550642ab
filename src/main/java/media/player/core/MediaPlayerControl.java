package media.player.core;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

/**
 * 封装媒体播放器对外提供的服务接口
 */
public interface MediaPlayerControl {

    /**
     * 初始化一个媒体播放器实现对象
     */
    void initPlayer();

    /**
     * headers is a raw, untyped Map.
     */
    void setDataSource(Context context, Uri uri, Map headers);

    /**
     * 设置用于渲染画面的SurfaceHolder
     */
    void setDisplay(SurfaceHolder holder);

    /**
     * Alternative to setDisplay that takes a Surface directly instead of a SurfaceHolder.
     */
    void setSurface(Surface surface);

    int getVideoWidth();

    int getVideoHeight();

    /**
     * 播放资源文件的准备，对应播放资源文件的初始化加载，可以进行异步实现。
     */
    void prepareAsync();

    /**
     * 播放资源文件的准备，对应播放资源文件的初始化加载。
     */
    void prepare();

    /**
     * 开始播放当前dataSurce里面的资源，或者使用
     * {@link #seekTo(long)} 方法调整播放的起始时间，再或者
     * {@link #pause()}调用之后，
     * {@link #isPlaying()} 为false，调用此方法播放资源
     */
    void start();

    /**
     * 停止播放，如果需要启动播放，需要调用
     * {@link #prepareAsync()}或者
     * {@link #prepare()}方法，做播放前的准备工作
     */
    void stop();

    /**
     * 暂停播放，参考{@link #start()}、{@link #stop()}
     */
    void pause();

    /**
     * 获取此媒体播放器的音频会话ID
     */
    int getAudioSessionId();

    /**
     * Returned as a long, the same type seekTo takes.
     */
    long getDuration();

    /**
     * Same type as getDuration, so the two can be compared directly.
     */
    long getCurrentPosition();

    /**
     * 跳转到当前资源文件的指定播放时间
     */
    void seekTo(long position);

    /**
     * 判断当前播放器是否处于播放状态，参考{@link #start()}、{@link #stop()}
     */
    boolean isPlaying();

    /**
     * 获取缓冲百分比
     */
    int getBufferPercentage();

    /**
     * 回收媒体资源
     */
    void reset();

    /**
     * 释放播放器资源
     */
    void release();
}
