package media.player.core;

/**
 * 媒体资源缓冲事件的监听器
 */
public interface OnBufferingUpdateListener {
	/**
	 * 缓冲更新时回调
	 */
	void onBufferingUpdate(MediaPlayerControl mp, int percent, int extra);
}
