/*
 * Plays a local video file on a SurfaceView through an AndroidMediaPlayer, with an optional
 * PlayerController drawn on top. It tracks two states: currentState is what the player has
 * reached, and targetState is what callers asked for. Because of this, a start, pause or seekTo
 * issued while preparing takes effect in onPrepared. The surface callbacks attach and detach the
 * display as the surface comes and goes. The player's events update state and the controller and
 * are passed on to the out listeners.
 */
package org.ixrotor.dike.lib.bobo.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;

import controller.PlayerController;
import media.player.core.AndroidMediaPlayer;
import media.player.core.BasePlayer;
import media.player.core.MediaPlayerControl;
import media.player.core.OnCompletionListener;
import media.player.core.OnErrorListener;
import media.player.core.OnInfoListener;
import media.player.core.OnPreparedListener;

/**
 * Video view of the player library: a SurfaceView showing a MediaPlayerControl, with the controller
 * laid over it. The "out" listeners get the player's prepared, completion, info and error events.
 */
public class DVideoView extends FrameLayout implements SurfaceHolder.Callback, OnPreparedListener,
        OnCompletionListener, OnInfoListener, OnErrorListener {

    /**
     * Playback is possible only in PREPARED, PLAYING, PAUSED and COMPLETED, the states that
     * isInPlaybackState accepts.
     */
    public static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2,
            STATE_PLAYING = 3, STATE_PAUSED = 4, STATE_COMPLETED = 5;

    public final SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public BasePlayer player;
    public Uri uri;
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;
    /**
     * A position that seekTo stored before playback was possible; 0 means none, so a pending seek
     * to 0 is not replayed.
     */
    public long seekWhenPrepared;
    public PlayerController controller;

    public OnInfoListener outInfoListener;
    public OnErrorListener outErrorListener;
    public OnPreparedListener outPreparedListener;
    public OnCompletionListener outCompletionListener;

    public DVideoView(Context context) {
        this(context, null);
    }

    public DVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        // Added first so that a controller added later is drawn above it. The holder callback lets
        // the surface lifecycle reach the player.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(this);
    }

    public void setMediaController(PlayerController mediaController) {
        // Only one controller is kept: the earlier one leaves the view tree before the new one is
        // added and bound to this view.
        if (null != controller) {
            removeView(controller);
        }
        controller = mediaController;
        addView(mediaController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mediaController.setMediaPlayer(this);
    }

    public void setOutInfoListener(OnInfoListener l) {
        outInfoListener = l;
    }

    public void setOutErrorListener(OnErrorListener l) {
        outErrorListener = l;
    }

    public void setOutPreparedListener(OnPreparedListener l) {
        outPreparedListener = l;
    }

    public void setOutCompletionListener(OnCompletionListener l) {
        outCompletionListener = l;
    }

    public void setVideoPath(String path) {
        // A new path drops any pending seek from the previous video.
        uri = Uri.fromFile(new File(path));
        seekWhenPrepared = 0;
        openVideo();
    }

    public void openVideo() {
        if (null == uri) {
            return;
        }
        // Passing false keeps targetState, so a start made before or during reopening still plays
        // once the player is prepared.
        release(false);
        try {
            player = new AndroidMediaPlayer();
            player.initPlayer();
            player.preparedListener = this;
            player.completionListener = this;
            player.infoListener = this;
            player.errorListener = this;
            player.setDataSource(getContext(), uri, null);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (null != surfaceHolder) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            // Any failure during setup goes through onError, which marks the view ERROR and
            // notifies the out error listener.
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public boolean isInPlaybackState() {
        return null != player && STATE_ERROR != currentState && STATE_IDLE != currentState && STATE_PREPARING != currentState;
    }

    public void start() {
        if (isInPlaybackState()) {
            player.start();
            currentState = STATE_PLAYING;
        }
        // Set even when the video is not yet playable, so that onPrepared starts playback later.
        // Example: start() during PREPARING leaves currentState at PREPARING but sets targetState
        // to PLAYING.
        targetState = STATE_PLAYING;
        if (null != controller) {
            controller.updatePausePlay();
        }
    }

    public void pause() {
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
            currentState = STATE_PAUSED;
        }
        // Recording PAUSED keeps onPrepared from starting a video that was paused while it was
        // preparing.
        targetState = STATE_PAUSED;
        if (null != controller) {
            controller.updatePausePlay();
        }
    }

    /**
     * Opens the video again when the player was released, then plays.
     */
    public void resume() {
        // After suspend or stopPlayback the player is null. The new player is still preparing, so
        // start only records the target, and onPrepared plays it.
        if (null == player) {
            openVideo();
        }
        start();
    }

    /**
     * Releases the player but keeps the target state; resume() opens the video again.
     */
    public void suspend() {
        release(false);
    }

    /**
     * Detaches the surface from the player.
     */
    public void clearSurface() {
        if (null != player) {
            player.setDisplay(null);
        }
    }

    public void stopPlayback() {
        if (null != player) {
            // stop is skipped unless the player was in a playback state. Unlike release(false),
            // both states return to IDLE here.
            if (isInPlaybackState()) {
                player.stop();
            }
            player.release();
            player = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    public void release(boolean clearTargetState) {
        if (null != player) {
            // reset runs before release. With clearTargetState false, the intended state survives
            // for the next openVideo.
            player.reset();
            player.release();
            player = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            player.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Example: seekTo(5000) during PREPARING stores 5000. onPrepared then calls seekTo
            // again, now in PREPARED, which seeks and clears it.
            seekWhenPrepared = msec;
        }
    }

    public int getDuration() {
        return isInPlaybackState() ? (int) player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    @Override
    public void onPrepared() {
        // The state becomes PREPARED before the pending seek and start so that both pass
        // isInPlaybackState.
        currentState = STATE_PREPARED;
        if (null != outPreparedListener) {
            outPreparedListener.onPrepared();
        }
        if (0 != seekWhenPrepared) {
            seekTo(seekWhenPrepared);
        }
        if (STATE_PLAYING == targetState) {
            start();
        }
        if (null != controller) {
            controller.show();
        }
    }

    @Override
    public void onCompletion(MediaPlayerControl mp) {
        currentState = STATE_COMPLETED;
        targetState = STATE_COMPLETED;
        if (null != controller) {
            controller.show();
        }
        if (null != outCompletionListener) {
            outCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onInfo(MediaPlayerControl mp, int what, int extra) {
        // Counts as unhandled (false) when no out info listener is set.
        return null != outInfoListener && outInfoListener.onInfo(mp, what, extra);
    }

    @Override
    public boolean onError(int what, int extra) {
        // Both states become ERROR, and the controller is hidden and disabled. With no out error
        // listener, the error counts as handled (true).
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        if (null != controller) {
            controller.hide();
            controller.setEnabled(false);
        }
        return null == outErrorListener || outErrorListener.onError(what, extra);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (null != player) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player loses its display together with the surface, and surfaceCreated attaches the
        // new one.
        surfaceHolder = null;
        if (null != player) {
            player.setDisplay(null);
        }
    }
}
