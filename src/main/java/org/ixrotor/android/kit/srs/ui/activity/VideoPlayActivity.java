/*
 * Plays one local video file, named in the start bundle, in a DVideoView driven by a
 * PlayerController whose extra right-side view opens the editor. initViews rejects a missing or
 * unreadable path with a toast and finish; otherwise playback starts at once. playState ties the
 * lifecycle callbacks together: onPause, onStop, onStart and onResume read and change it to decide
 * whether to pause, suspend, resume or restart the player. Leaving for the editor marks the state
 * so playback stays paused on return. Controller events close the screen or step the orientation,
 * info events toggle the loading view, and errors raise a choice dialog.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.Utils;

import app.client.ActivityStack;
import controller.EventCallback;
import controller.PlayerController;
import media.player.core.MediaPlayerControl;
import media.player.core.OnErrorListener;
import media.player.core.OnInfoListener;

import java.io.File;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.config.AppPaths;
import org.ixrotor.android.kit.srs.ui.activity.edit.VideoEditActivity;
import org.ixrotor.android.kit.srs.ui.view.loading.LoadingLayout;
import org.ixrotor.dike.lib.bobo.ui.view.DVideoView;

public class VideoPlayActivity extends BaseActivity implements EventCallback,
        OnErrorListener, OnInfoListener {

    private DVideoView videoView;
    private PlayerController mediaController;
    private LoadingLayout loadingLayout;
    private String videoPath;

    /**
     * RESUME is the state before playback and PLAYING the state after initViews starts it. The
     * RESUME_CAUSE_ values record why playback left PLAYING, and only RESUME_CAUSE_PAUSE lets
     * onStart or onResume restart it.
     */
    private static final int RESUME = 1;
    private static final int PLAYING = 2;
    private static final int RESUME_CAUSE_PAUSE = 3;
    private static final int RESUME_CAUSE_EDIT = 4;
    private static final int RESUME_CAUSE_STOP = 5;

    private int playState = RESUME;

    public static void start(String path, boolean withAnim) {
        Bundle bundle = new Bundle();
        // The path goes under AppPaths.PathExtra.KEY_PATH, the key initViews reads.
        bundle.putString(AppPaths.PathExtra.KEY_PATH, path);
        ActivityStack.getInstance().startActivity(VideoPlayActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play_layout;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    private View createRightControllerView() {
        // Inflated without a parent; clicks on its edit view go to this activity's onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.view_video_play_right_controller, null);
        view.findViewById(R.id.id_video_play_right_controller_edit).setOnClickListener(this);
        return view;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        boolean interceptCreate = super.interceptCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible, and it is set
        // during creation so it covers the whole stay.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return interceptCreate;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra(AppPaths.PathExtra.KEY_PATH);
        if (!TextUtils.isEmpty(path)) {
            File video = new File(path);
            // Failing either check falls through to the toast and finish below.
            if (video.exists() && video.canRead()) {
                this.videoPath = path;

                videoView = findView(videoView, R.id.id_videoplay_dvv);
                loadingLayout = findView(loadingLayout, R.id.id_activity_play_loading);

                mediaController = new PlayerController(this);

                mediaController.setTitle(video.getName());
                mediaController.setViewVisibility(R.id.bbc_mc_id_bottom_right_menu, View.INVISIBLE);
                mediaController.setEventCallback(this);
                mediaController.setRightControllerView(createRightControllerView());

                videoView.setMediaController(mediaController);
                videoView.setOutInfoListener(this);
                videoView.setOutErrorListener(this);
                videoView.setVideoPath(videoPath);
                videoView.start();

                // Only this successful path leaves RESUME, so onPause and onStop see PLAYING from
                // here on.
                playState = PLAYING;
                return;
            }
        }
        Utils.showToast("打开姿势不对，换个姿势试试哦~");
        finish();
    }

    @Override
    public void onEvent(int type, View target) {
        // Type 1 carries the clicked controller view, while type 5 marks an edit the same way the
        // edit button does.
        if (type == 1) {
            int viewId = target.getId();
            if (R.id.bbc_mc_id_top_back_view == viewId) {
                finish();
            } else if (R.id.bbc_mc_id_right_screen_rotate_view == viewId) {
                // From natural rotation the screen goes landscape; other rotations map to the next
                // step. 270 maps to UNSPECIFIED, which lifts the lock. The -3 sentinel catches an
                // unknown rotation: nothing changes.
                int orientation = getWindowManager().getDefaultDisplay().getRotation();
                if (orientation == Surface.ROTATION_0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    int code = -3;
                    if (Surface.ROTATION_90 == orientation) {
                        code = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else if (Surface.ROTATION_180 == orientation) {
                        code = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    } else if (Surface.ROTATION_270 == orientation) {
                        code = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                    }
                    if (code == -3) {
                        return;
                    }
                    setRequestedOrientation(code);
                }
            }
        }else if(type == 5){
            playState = RESUME_CAUSE_EDIT;
        }
    }

    @Override
    public boolean onInfo(MediaPlayerControl mediaPlayer, int what, int extra) {
        switch (what) {
            // Buffering start shows the loading view, and rendering start, code 10002 and
            // buffering end hide it; other codes change nothing.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                loadingLayout.setLoading(true);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            case 10002:
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                loadingLayout.hide();
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only PLAYING becomes RESUME_CAUSE_PAUSE, so EDIT and STOP are kept and the return
        // doesn't restart playback. The player is paused in every case.
        if(PLAYING == playState){
            playState = RESUME_CAUSE_PAUSE;
        }
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This handles a pause without a stop: onStart didn't run, so the state is still
        // RESUME_CAUSE_PAUSE and the player restarts here. After a stop, onStart has already
        // resumed it and set PLAYING, so nothing happens here.
        if(RESUME_CAUSE_PAUSE == playState){
            videoView.start();
        }
    }

    @Override
    public boolean onError(int what, int extra) {
        // Every error raises the same dialog under the "retry" tag, whatever the what and extra
        // values are, and then returns true.
        showChoiceDialog("温馨提示", "当前视频文件可能不存在或已损坏~",
                new String[]{"退出", "取消"}, "retry");
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with suspend in onStop: a player that was stopped while paused is resumed, and the
        // state returns to PLAYING before onResume checks it.
        if(RESUME_CAUSE_PAUSE == playState){
            videoView.resume();
            playState = PLAYING;
        }
    }

    @Override
    protected void onDestroy() {
        // videoView stays null when initViews finished early, hence the check. Playback stop,
        // surface clearing and release run in that order before the base teardown.
        if(videoView != null){
            videoView.stopPlayback();
            videoView.clearSurface();
            videoView.release(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Outside a playback state, STOP is recorded so nothing restarts. A player paused by
        // onPause is suspended and onStart resumes it; EDIT and STOP keep theirs, paused, for the
        // return.
        if(!videoView.isInPlaybackState()){
            playState = RESUME_CAUSE_STOP;
        }else if(RESUME_CAUSE_PAUSE == playState){
            videoView.suspend();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(R.id.id_video_play_right_controller_edit == id){
            VideoEditActivity.startEdit(false, videoPath);
            // The state is set right after the editor is launched; this activity's onPause runs
            // later, sees EDIT and leaves it unchanged.
            playState = RESUME_CAUSE_EDIT;
        }
    }
}
