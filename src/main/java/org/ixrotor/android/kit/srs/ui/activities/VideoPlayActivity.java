/*
 * Plays a local video file edge to edge with the screen kept on. The path comes from the
 * "key_data" extra and must name an existing, readable file; otherwise a toast is shown and the
 * activity finishes. A PlayerController supplies the on-screen controls plus an edit button that
 * opens VideoEditActivity, and reports taps and display changes through onEvent, while buffering
 * info toggles a loading overlay. playState carries playback across pause, stop and start so the
 * video resumes after a plain trip to the background but not after leaving for the editor.
 */
package org.ixrotor.android.kit.srs.ui.activities;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsControllerCompat;

import app.base.BaseDialogActivity;
import controller.EventCallback;
import controller.PlayerController;
import app.client.ActivityStack;
import media.player.core.MediaPlayerControl;
import media.player.core.OnErrorListener;
import media.player.core.OnInfoListener;

import com.bumptech.glide.Utils;

import java.io.File;
import java.util.HashMap;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.dike.lib.bobo.ui.view.DVideoView;
import org.ixrotor.android.kit.srs.ui.view.loading.LoadingLayout;

public class VideoPlayActivity extends BaseDialogActivity implements EventCallback, OnInfoListener, OnErrorListener {
    public static final int DEFAULT_STATE = 0;

    public DVideoView                      videoView;
    public String                          videoPath;
    public PlayerController                mediaController;
    public LoadingLayout                   loadingLayout;
    public WindowInsetsControllerCompat    insetsController;
    /**
     * playState changes: afterCreate sets 2, onPause moves 2 to 3, onStart moves 3 back to 2,
     * onStop sets 5 unless it is 3, and the edit button and event 5 set 4.
     */
    public int                             playState = 1;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_video_play_layout;
    }

    @Override
    public final void initViews() {

    }

    @Override
    public final void setupWindow(Bundle savedState) {
        super.setupWindow(savedState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Window window = getWindow();
        // Light appearance asks for dark status and navigation bar icons.
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(true);
        controller.setAppearanceLightNavigationBars(true);
        insetsController = controller;

        // Lets content lay out under the status and navigation bars while the bars stay shown.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(flag);
        insetsController.setAppearanceLightStatusBars(true);
    }

    @Override
    public final void afterCreate(Bundle savedState) {
        String path = getIntent().getStringExtra("key_data");
        if (!TextUtils.isEmpty(path)) {
            File videoFile = new File(path);
            if (videoFile.exists() && videoFile.canRead()) {
                videoPath = path;
                // Views and listeners are wired only once the file passes the checks above.
                videoView = (DVideoView) findViewOrSelf(R.id.id_videoplay_dvv, videoView);
                loadingLayout = (LoadingLayout) findViewOrSelf(R.id.id_activity_play_loading, loadingLayout);
                mediaController = new PlayerController(this);
                mediaController.setTitle(videoFile.getName());
                View rightView = LayoutInflater.from(this).inflate(R.layout.view_video_play_right_controller, null);
                rightView.findViewById(R.id.id_video_play_right_controller_edit).setOnClickListener(this);
                mediaController.setRightControllerView(rightView);
                mediaController.setEventCallback(this);
                videoView.setMediaController(mediaController);
                videoView.setOutInfoListener(this);
                videoView.setOutErrorListener(this);
                videoView.setVideoPath(videoPath);
                videoView.start();
                playState = 2;
                return;
            }
        }

        Utils.showToast("打开姿势不对，换个姿势试试哦~");
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (R.id.id_video_play_right_controller_edit == v.getId()) {
            Bundle bundle = new Bundle();
            bundle.putString("path", videoPath);
            // Sends the file under "path", the key VideoEditActivity reads.
            ActivityStack.getInstance().startActivity(VideoEditActivity.class, bundle);
            // Trace: while playing (2), this sets 4; onPause leaves 4, onStop turns it into 5, and
            // onStart on return finds no 3, so the video is not resumed.
            playState = 4;
        }
    }

    @Override
    public final void onDestroy() {
        if (null != videoView) {
            videoView.stopPlayback();
            videoView.release(true);
        }

        destroyBase();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only a playing state becomes 3; states 4 and 5 stay, so a later onStart does not resume.
        if (2 == playState) {
            playState = 3;
        }
        videoView.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // onStart turns 3 back into 2 first, so this start runs only when the activity paused
        // without stopping: onPause sets 3, onResume starts, and playState stays 3.
        if (3 == playState) {
            videoView.start();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (3 == playState) {
            videoView.resume();
            playState = 2;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // A 3 is kept so the matching onStart resumes; every other state becomes 5.
        if (3 != playState) {
            playState = 5;
        }
    }

    @Override
    public final void onEvent(int event, View view) {
        if (1 == event) {
            if (R.id.bbc_mc_id_top_back_view == view.getId()) {
                finish();
            } else if (R.id.bbc_mc_id_right_screen_rotate_view == view.getId()) {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                // Only rotations 0 and 90 are switched; at 180 or 270 the orientation is left as
                // it is.
                if (Surface.ROTATION_0 == rotation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (Surface.ROTATION_90 == rotation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } else if (7 == event) {
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flag);
            insetsController.setAppearanceLightStatusBars(true);
        } else if (8 == event) {
            // Same as event 7 plus SYSTEM_UI_FLAG_FULLSCREEN, which also hides the status bar.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flag);
            insetsController.setAppearanceLightStatusBars(true);
        } else if (9 == event) {
            finish();
        } else if (5 == event) {
            playState = 4;
        }
    }

    @Override
    public final boolean onInfo(MediaPlayerControl mediaPlayerControl, int what, int extra) {
        // Returns false in every case.
        switch (what) {
            // buffering started: show the loading view
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                loadingLayout.label.setText(loadingLayout.loadingText);
                loadingLayout.setVisibility(View.VISIBLE);
                return false;

            // rendering started or buffering ended: hide the loading view
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            case 10002:
                loadingLayout.setVisibility(View.GONE);
                return false;

            default:
                return false;
        }
    }

    @Override
    public final boolean onError(int what, int extra) {
        showMessageDialog("温馨提示", "当前视频文件可能不存在或已损坏~", new String[]{"退出", "取消"}, "retry");
        return true;
    }

    @Override
    public final void onResult(Object obj, HashMap data, int which) {
        // Button 0 exits; button 1 re-enables the controls and leaves the overlay showing a
        // cannot-play message.
        if ("retry".equals(obj)) {
            switch (which) {
                case 0:
                    finish();
                    break;
                case 1:
                    mediaController.setEnabled(true);
                    if (!TextUtils.isEmpty("当前视频无法播放~") && null != loadingLayout.label) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.label.setText("当前视频无法播放~");
                    }
                    break;
            }
        }
    }
}
