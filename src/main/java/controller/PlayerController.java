/*
 * Drives the three overlay bars of a DVideoView: a tap on the controller toggles them, the play
 * view starts or pauses the player, and other clickable views are forwarded to the EventCallback
 * as event 1. While the bars show, progressTask refreshes the seek bar and time labels on each
 * whole second of playback, and hideTask hides the bars after HIDE_DELAY_MS. The player must be
 * set through setMediaPlayer before the play view is clicked. Dragging the seek bar pauses both
 * tasks until the touch ends, when show restarts them.
 */
package controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.dike.lib.bobo.ui.view.DVideoView;

/**
 * Media controller of the player library, laid over DVideoView: a top bar (back, title), a right
 * bar (rotate and the screen's own views) and a bottom bar (play/pause, position, seek bar,
 * duration). A tap on the video shows or hides the bars; while playing they hide after 3 s.
 */
public class PlayerController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int HIDE_DELAY_MS = 3000;

    public DVideoView player;
    public EventCallback eventCallback;
    public final View topBar, rightBar, bottomBar;
    public final TextView titleView, playView, currentTimeView, totalTimeView;
    public final FrameLayout rightContainer;
    public final SeekBar seekBar;
    public boolean showing;
    public boolean dragging;

    public final Runnable hideTask = this::hide;
    /**
     * Reschedules itself at the next whole second only while the bars show, no drag is running and
     * the player plays; at 12340 ms the next run is 660 ms later.
     */
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (showing && !dragging && null != player && player.isPlaying()) {
                postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };

    public PlayerController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bbc_media_controller, this, true);
        topBar = findViewById(R.id.bbc_mc_id_top_bar);
        rightBar = findViewById(R.id.bbc_mc_id_right_bar);
        bottomBar = findViewById(R.id.bbc_mc_id_bottom_bar);
        titleView = findViewById(R.id.bbc_mc_id_top_title_view);
        playView = findViewById(R.id.bbc_mc_id_bottom_play_view);
        currentTimeView = findViewById(R.id.bbc_mc_id_bottom_time_cur_view);
        totalTimeView = findViewById(R.id.bbc_mc_id_bottom_time_total_view);
        rightContainer = findViewById(R.id.bbc_mc_id_right_container);
        seekBar = findViewById(R.id.bbc_mc_id_bottom_seekbar);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.bbc_mc_id_top_back_view).setOnClickListener(this);
        findViewById(R.id.bbc_mc_id_right_screen_rotate_view).setOnClickListener(this);
        playView.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void setMediaPlayer(DVideoView videoView) {
        player = videoView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightControllerView(View view) {
        rightContainer.removeAllViews();
        rightContainer.addView(view);
    }

    public void setViewVisibility(int viewId, int visibility) {
        View view = findViewById(viewId);
        if (null != view) {
            view.setVisibility(visibility);
        }
    }

    public void setEventCallback(EventCallback callback) {
        eventCallback = callback;
    }

    public void show() {
        topBar.setVisibility(VISIBLE);
        rightBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        showing = true;
        dispatch(7, this);
        updatePausePlay();
        // Removing before posting keeps a single progress chain even when show is called
        // repeatedly.
        removeCallbacks(progressTask);
        post(progressTask);
        // The hide timer is re-armed only while playing, so paused playback keeps the bars
        // visible.
        removeCallbacks(hideTask);
        if (null != player && player.isPlaying()) {
            postDelayed(hideTask, HIDE_DELAY_MS);
        }
    }

    public void hide() {
        topBar.setVisibility(GONE);
        rightBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        showing = false;
        // Both tasks are cancelled so neither touches the hidden bars.
        removeCallbacks(progressTask);
        removeCallbacks(hideTask);
        dispatch(8, this);
    }

    public void updatePausePlay() {
        playView.setText(null != player && player.isPlaying() ? R.string.bbc_mc_pause : R.string.bbc_mc_play);
    }

    /**
     * Shows the position and the duration; returns the position in ms.
     */
    public int setProgress() {
        // While dragging, the labels keep what onProgressChanged wrote, so nothing is read from
        // the player.
        if (null == player || dragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // The bar runs 0 to 1000, and a zero or negative duration leaves it unchanged; 30000 of
        // 120000 ms gives 250, and the long product avoids int overflow on long videos.
        if (duration > 0) {
            seekBar.setProgress((int) (position * 1000L / duration));
        }
        currentTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));
        return position;
    }

    /**
     * Whole seconds, truncated, with hours shown only when nonzero: 3725000 ms gives "1:02:05" and
     * 65000 ms gives "01:05".
     */
    public static String formatTime(int ms) {
        int totalSeconds = ms / 1000;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, totalSeconds / 60 % 60, totalSeconds % 60)
                : String.format("%02d:%02d", totalSeconds / 60 % 60, totalSeconds % 60);
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        if (this == v) {
            if (showing) {
                hide();
            } else {
                show();
            }
        } else if (playView == v) {
            // Only a user pause is reported (event 5); in either case show then re-arms or cancels
            // the hide timer for the new state.
            if (player.isPlaying()) {
                player.pause();
                dispatch(5, v);
            } else {
                player.start();
            }
            show();
        } else {
            dispatch(1, v);
        }
    }

    public void dispatch(int event, View view) {
        if (null != eventCallback) {
            eventCallback.onEvent(event, view);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && null != player) {
            // Inverse of setProgress: 250 of 120000 ms seeks to 30000 ms; only user changes seek,
            // so setProgress's own updates do not loop back here.
            int position = (int) ((long) player.getDuration() * progress / 1000);
            player.seekTo(position);
            currentTimeView.setText(formatTime(position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Stops the bars hiding mid-drag; progressTask ends its chain on its next run.
        dragging = true;
        removeCallbacks(hideTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // show restarts the progress chain and the hide timer.
        dragging = false;
        show();
    }
}
