/*
 * Base for player implementations that holds the five listener types. notifyInfo forwards an info
 * event and returns false when no info listener is set.
 */
package media.player.core;

public abstract class BasePlayer implements MediaPlayerControl {

	public OnPreparedListener preparedListener;
	public OnCompletionListener completionListener;
	public OnBufferingUpdateListener bufferingListener;
	public OnInfoListener infoListener;
	public OnErrorListener errorListener;


	public final boolean notifyInfo(int what, int extra) {
		return null != this.infoListener && this.infoListener.onInfo(this, what, extra);
	}
}
