/*
 * Wraps one android.media.MediaPlayer behind the BasePlayer API and forwards its callbacks to
 * whichever BasePlayer listeners are set when each event fires. initPlayer must run first, because
 * every other method dereferences mediaPlayer. Most calls pass straight through. The buffering
 * percentage is cached, because MediaPlayer reports it only through a callback. After release the
 * instance cannot be used until initPlayer creates a new one.
 */
package media.player.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

/**
 * The player behind DVideoView: android.media.MediaPlayer under the MediaPlayerControl API, its
 * callbacks handed to the five listeners of BasePlayer.
 */
public class AndroidMediaPlayer extends BasePlayer {

    /**
     * Created by initPlayer. It is null before that, so setDataSource or any control call made
     * earlier throws NullPointerException.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Last percentage from the buffering callback, returned by getBufferPercentage. It stays 0
     * until the first update arrives.
     */
    public int bufferPercent;

    @Override
    public void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // Each lambda reads its listener field when the event fires, so listeners assigned after
        // initPlayer still receive events.
        mediaPlayer.setOnPreparedListener(mp -> {
            if (null != preparedListener) preparedListener.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (null != completionListener) completionListener.onCompletion(this);
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            bufferPercent = percent;
            if (null != bufferingListener) bufferingListener.onBufferingUpdate(this, percent, 0);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> notifyInfo(what, extra));
        // With no error listener this returns false. MediaPlayer then goes on to call its
        // completion listener, so completionListener hears about the failure.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> null != errorListener && errorListener.onError(what, extra));
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map headers) {
        try {
            // A URI with no scheme or with the "file" scheme is passed as a plain path, so
            // "/sdcard/a.mp4" becomes "/sdcard/a.mp4". "content:" and "http:" URIs go through the
            // context overload together with the headers.
            if (null == uri.getScheme() || "file".equals(uri.getScheme())) {
                mediaPlayer.setDataSource(uri.getPath());
            } else {
                mediaPlayer.setDataSource(context, uri, headers);
            }
        } catch (Exception e) {
            // The checked IOException from MediaPlayer is rethrown unchecked, so callers see an
            // IllegalStateException carrying the cause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void prepare() {
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(long position) {
        // MediaPlayer.seekTo takes int milliseconds, so the long position is narrowed here.
        mediaPlayer.seekTo((int) position);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }
}
