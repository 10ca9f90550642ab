/*
 * Serves as the base for video edit fragments that pick a time range on a VideoSeekBar. Each seek
 * change stores start and end, then sends the end and start, divided by 1000, to the host as
 * action_message indices 193 and 177. sendCommand sends an output path with index 209. When a task
 * with that key and index arrives, its tag becomes the new video path, so a finished edit's output
 * becomes the next input. ensurePlugin gates every edit on the media editor core being loaded.
 */
package org.ixrotor.android.kit.srs.ui.fragment.edit;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.AppUtils;
import com.melsabex.assistant.mvcs.aidl.Task;

import java.io.File;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.config.AppPaths;
import org.ixrotor.android.kit.srs.ui.fragment.BaseFragment;
import org.ixrotor.android.kit.srs.ui.view.VideoSeekBar;
import org.ixrotor.kit.media.editor.MediaEditor;

public abstract class AEditFragment extends BaseFragment{

    protected VideoSeekBar seekBar;

    /**
     * Stays in seek bar units and stays 0 until the first seek change arrives.
     */
    protected long startTime;

    protected long endTime;

    protected String videoPath;

    @Override
    public void bindViews(Bundle savedInstanceState, View root) {
        seekBar = findView(seekBar, root, R.id.id_fragment_video_crop_seekbar);
        seekBar.setLeftThumb(getResources().getDrawable(R.drawable.ic_pointer));
        seekBar.setRightThumb(getResources().getDrawable(R.drawable.ic_pointer));
        seekBar.setOnSeekChangeListener(new VideoSeekBar.OnSeekChangeListener() {
            @Override
            public void onSeekChanged(long start, long end) {
                startTime = start;
                endTime = end;
                // With the seek bar's microsecond values, an end of 5,000,000 is sent as 5000.
                sendStopTime(endTime / 1000);
                sendSeekPosition(start / 1000);
            }
        });
        seekBar.setVideoPath(videoPath);
    }

    protected void sendCommand(String outputPath) {
        sendMessage("action_message", 209, outputPath);
    }

    @Override
    public boolean dispatchTask(Task task) {
        if("action_message".equals(task.getKey()) && 209 == task.getIndex()) {
            // This updates the seek bar as well, so it relies on bindViews having already set
            // seekBar.
            setVideoPath(task.getTag());
        }
        return super.dispatchTask(task);
    }

    protected void sendStopTime(long stopTimeMs) {
        sendMessage("action_message", 193, stopTimeMs);
    }

    protected void sendSeekPosition(long position) {
        sendMessage("action_message", 177, position);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        videoPath = getArguments().getString("path");
    }

    public void setVideoPath(String path) {
        videoPath = path;
        seekBar.setVideoPath(path);
    }

    /**
     * The extension is taken from the last '.', dot included, so "/v/clip.mp4" gives ".mp4". The
     * result is OUTPUT_DIR followed by the current millis and ".mp4". mkdirs runs first so the
     * directory exists.
     */
    protected String createOutputPath() {
        int idx = videoPath.lastIndexOf(".");
        String postfix = videoPath.substring(idx);
        File file = new File(AppPaths.StoragePaths.OUTPUT_DIR);
        file.mkdirs();
        return AppPaths.StoragePaths.OUTPUT_DIR + System.currentTimeMillis() + postfix;
    }

    protected boolean ensurePlugin() {
        // Returns whether the core is loaded right now. If it is not, loading starts in the
        // background and false is returned, so the caller skips this click and the user has to
        // click again later.
        boolean isLoaded = MediaEditor.ensureCoreLoaded(getContext(), 2);
        if(!isLoaded) {
            MediaEditor.loadCoreAsync(getContext(), null, System.getProperty("srs.plugin.dir", "/storage/0000-0000/srs/video/plugin"), 2,
                    AppUtils.getConfigValue("core_url", "https://cdn.example/srs/core-v2/", String.class) + "v2_armeabi-v7a.zip", "armeabi-v7a", null);
        }
        return isLoaded;
    }
}
