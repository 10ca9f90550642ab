package media.player.core;

/**
 * 媒体资源错误的回调接口
 */
public interface OnErrorListener {
    /**
     * 播放器出现错误了
     */
    boolean onError(int code, int msg);
}
