package media.player.core;

/**
 * 媒体资源播放完毕的回调接口
 */
public interface OnCompletionListener {
	/**
	 * 播放完毕
	 */
	void onCompletion(MediaPlayerControl mp);
}
