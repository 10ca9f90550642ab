package media.player.core;

/**
 * 解码过程中信息事件的监听器
 */
public interface OnInfoListener {
    /**
     * 播放过程中信息事件回调
     */
    boolean onInfo(MediaPlayerControl mp, int what, int extra);
}
