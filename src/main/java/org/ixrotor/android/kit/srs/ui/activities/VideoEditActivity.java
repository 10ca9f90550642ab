/*
 * Shows an editing screen for the video file passed in the "path" extra, with the player half the
 * screen tall, a play check box, a tap-to-toggle mask, a 0–1000 seek bar and time labels above
 * edit tabs. Tab fragments report back through handleEvent: a new file replaces videoPath and
 * clears the range, while start and end values bound playback. originalPath keeps the launch path,
 * so any difference from videoPath counts as an unsaved change that back, the title back button
 * and the right button act on. Saving asks for a name and hands the current file and a destination
 * in the app's external "ScreenRecorder" folder to a SaveVideoTask on the "cache" executor.
 */
package org.ixrotor.android.kit.srs.ui.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.base.App2;
import app.base.BaseTitleActivity;
import common.ProgressHandler;
import app.dialog.CustomDialog;
import app.dialog.InputField;
import app.video.EditTabListener;
import app.video.SaveVideoTask;
import app.event.InputEvent;
import app.executor.ExecutorHolder;
import app.media.util.MediaUtil;
import media.player.core.MediaPlayerControl;
import media.player.core.OnCompletionListener;
import media.player.core.OnErrorListener;
import media.player.core.OnPreparedListener;
import app.display.DensityUtil;
import app.share.ShareManager;
import app.share.ShareParams;
import util.FileUtil;

import com.bumptech.glide.AppUtils;
import com.bumptech.glide.Utils;
import com.melsabex.view.widget.ClickImageView;
import com.melsabex.view.widget.FragmentTabLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.fragments.edit.CropFragment;
import org.ixrotor.android.kit.srs.ui.fragments.edit.GifFragment;
import org.ixrotor.dike.lib.bobo.ui.view.DVideoView;

public class VideoEditActivity extends BaseTitleActivity
        implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        OnPreparedListener, OnErrorListener, OnCompletionListener {
    /**
     * Value updateProgress returns when it has no position to read.
     */
    public static final int DEFAULT_STATE = 0;

    /**
     * Current file, replaced on event 4097; compared with originalPath by equals to detect unsaved
     * edits.
     */
    public String                  videoPath;
    /**
     * Path at launch, never reassigned after afterCreate.
     */
    public String                  originalPath;
    public DVideoView              videoView;
    public FragmentTabLayout       fragmentTabLayout;

    public CheckBox                playCheckBox;
    public ClickImageView          maskView;
    public SeekBar                 progressSeekBar;
    public TextView                currentTimeView, totalTimeView;
    public StringBuilder           timeBuilder;
    public Formatter               timeFormatter;
    /**
     * True while a finger is on the seek bar; updateProgress then leaves the bar and labels alone.
     */
    public boolean                 userSeeking;

    /**
     * Selected range in ms; 0 means unset for either field, and an endPosition above 0 makes
     * updateProgress pause once playback reaches it.
     */
    public long                    startPosition;
    public long                    endPosition;
    // set when the check box is changed from code, so its listener skips one toggle
    public boolean                 suppressCheckEvent = false;

    /**
     * Message 1 is sent when playback starts and when a seek drag ends, and removed on pause, drag
     * start, error and range end.
     */
    public ProgressHandler         progressHandler;

    /**
     * Parallel arrays indexed by tab position; the tab loop runs tabTitles.length times, so the
     * other two need at least as many entries or an ArrayIndexOutOfBoundsException is thrown.
     */
    public final String[]          tabTitles            = App2.instance.getResources().getStringArray(R.array.arr_edit_tabs);
    public final Class[]           tabFragmentClasses   = new Class[]{ CropFragment.class, GifFragment.class };
    public final int[]             tabIcons             = new int[]{ R.drawable.ic_crop_black, R.drawable.ic_gif_lightblack };

    @Override
    public final int getTitleBarId() {
        return R.layout.activity_video_edit;
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final void afterCreate(Bundle savedState) {
        if (null != titleBarHolder) {
            titleBarHolder.bind(getWindow().getDecorView(), savedState);
        }
        if (null != titleBarHolder) {
            titleBarHolder.setTitle("编辑");
        }
        if (null != titleBarHolder) {
            titleBarHolder.findView(R.id.id_base_title_left_btn, ClickImageView.class).setImageResource(R.drawable.ic_back);
        }
        if (null != titleBarHolder) {
            titleBarHolder.findView(R.id.id_base_title_left_btn, ClickImageView.class).setVisibility(View.VISIBLE);
        }
        setRightButtonVisibility(View.VISIBLE);

        progressHandler = new ProgressHandler(this);
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        // Both fields start equal, so checkUnsavedChanges finds nothing until a fragment reports a
        // new file.
        originalPath = videoPath = getIntent().getStringExtra("path");

        playCheckBox = (CheckBox) findViewOrSelf(R.id.id_video_edit_play_view, playCheckBox);
        playCheckBox.setOnCheckedChangeListener(this);

        maskView = (ClickImageView) findViewOrSelf(R.id.id_video_edit_dvv_mask, maskView);
        maskView.setOnClickListener(this);

        progressSeekBar = (SeekBar) findViewOrSelf(R.id.id_video_edit_progress_view, progressSeekBar);
        // Progress is in thousandths of the duration: 15000 ms into a 60000 ms video is 250.
        progressSeekBar.setMax(1000);
        progressSeekBar.setOnSeekBarChangeListener(this);

        currentTimeView = (TextView) findViewOrSelf(R.id.id_video_edit_time_cur_view, currentTimeView);
        totalTimeView   = (TextView) findViewOrSelf(R.id.id_video_edit_time_total_view, totalTimeView);

        videoView = (DVideoView) findViewOrSelf(R.id.id_video_edit_dvv, videoView);
        videoView.getLayoutParams().height = DensityUtil.getScreenSize(this).height / 2;
        // The mask gets the same pixel height as the video so it covers it and catches taps.
        maskView.getLayoutParams().height = DensityUtil.getScreenSize(this).height / 2;
        videoView.setOutErrorListener(this);
        videoView.setOutPreparedListener(this);
        videoView.setOutCompletionListener(this);
        videoView.setVideoPath(videoPath);
        // Positions the player at 1 ms without starting it; playback begins only through
        // togglePlayback.
        videoView.seekTo(1);

        fragmentTabLayout = (FragmentTabLayout) findViewOrSelf(R.id.id_video_edit_ftl, fragmentTabLayout);
        TabLayout tabLayout = findViewById(R.id.id_video_edit_tl);
        tabLayout.setSelectedTabIndicatorColor(getApplicationContext().getResources().getColor(R.color.gc_main));
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dp2px(this, 1.0F));
        fragmentTabLayout.setup(tabLayout, getSupportFragmentManager());
        fragmentTabLayout.setTabSelectedListener(new EditTabListener(this));

        // One bundle, holding the launch path, is shared by every tab.
        Bundle bundle = new Bundle();
        bundle.putString("path", videoPath);
        for (int i = 0; i < tabTitles.length; i++) {
            Drawable tabIcon = getResources().getDrawable(tabIcons[i]);
            TabLayout.Tab tab = tabLayout.newTab();
            View tabView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.tab_indicator_hompage, null, false);
            TextView titleView = tabView.findViewById(R.id.title);
            ImageView iconView = tabView.findViewById(R.id.icon);
            titleView.setText(tabTitles[i]);
            try {
                // The title color state list is parsed from the XML resource separately for each
                // tab.
                XmlResourceParser parser = getResources().getXml(R.color.selector_color_lightblack_main);
                titleView.setTextColor(ColorStateList.createFromXml(getResources(), parser));
                parser.close();
            } catch (Exception e) {
                // the title keeps its default text color
            }
            if (null != tabIcon) {
                iconView.setImageDrawable(tabIcon);
                iconView.setVisibility(View.VISIBLE);
            }
            fragmentTabLayout.addTab(tab.setCustomView(tabView), tabFragmentClasses[i], bundle);
        }

        // On recreation the tab whose tag was saved under "tab" is reselected.
        if (null != savedState) {
            fragmentTabLayout.setCurrentTabByTag(savedState.getString("tab"));
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // A tap on the mask acts the same as tapping the play check box.
        if (R.id.id_video_edit_dvv_mask == view.getId()) {
            togglePlayback();
        }
    }

    @Override
    public final void onDestroy() {
        if (null != videoView) {
            videoView.stopPlayback();
            videoView.release(true);
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (null != videoView) {
            videoView.pause();
            // Syncs the check box without triggering togglePlayback, because updatePlayState sets
            // suppressCheckEvent first.
            updatePlayState(false);
        }

        if (null != progressHandler) {
            progressHandler.removeMessages(1);
        }

        super.onPause();
    }

    @Override
    public final void onBackPressed() {
        // With pending edits the dialog is shown and back is consumed; leaving then happens in
        // onResult.
        if (checkUnsavedChanges()) {
            return;
        }

        handleBackPress();
    }

    @Override
    public final boolean handleEvent(InputEvent event) {
        // Only "message" events are handled, and the method returns false in every case.
        if ("message".equals(event.type)) {
            switch (event.what) {

                // a new video file was produced
                case 4097:
                    String path = videoPath = event.getObject(String.class);
                    // The old range is cleared; since videoPath now differs from originalPath,
                    // leaving or saving will offer the save dialog.
                    startPosition = endPosition = 0;
                    videoView.setVideoPath(path);
                    videoView.seekTo(1);
                    updateProgress();
                    updatePlayState(false);
                    break;

                // start of the selected range
                case 4113:
                    startPosition = event.getObject(Long.class);
                    videoView.seekTo((int) startPosition);
                    updateProgress();
                    break;

                // end of the selected range
                case 4129:
                    endPosition = event.getObject(Long.class);
                    break;

                // a GIF was created and is shared
                case 4161:
                    String gifPath = event.getObject(String.class);
                    ShareParams params = new ShareParams();
                    params.platform = 5;
                    params.title = getString(R.string.app_name);
                    params.text = String.format("手机录屏就是这么简单，核心技术由『%1$s』提供", params.title);
                    // Authority is set once from the package name, e.g. "com.example" gives
                    // "com.example.fileProvider"; FileProvider.getUriForFile throws
                    // IllegalArgumentException if no provider with that authority covers the file.
                    if (null == AppUtils.fileProviderAuthority) {
                        AppUtils.fileProviderAuthority = String.format("%1$s.fileProvider", getPackageName());
                    }
                    params.media = FileProvider.getUriForFile(this, AppUtils.fileProviderAuthority, new File(gifPath));
                    params.mimeType = "image/gif";
                    ShareManager.getInstance(this).share(this, "local", params);
                    break;
            }
        }

        return false;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (R.id.id_video_edit_play_view == buttonView.getId()) {
            // The flag is cleared after every change event, suppressed or not, so it swallows
            // exactly one toggle.
            if (!suppressCheckEvent) {
                togglePlayback();
            }
            suppressCheckEvent = false;
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // For example, a duration of 60000 ms with progress 500 seeks to 30000 ms. Long math,
            // because duration × 1000 overflows an int past about 35 minutes.
            int videoProgress = (int) (videoView.getDuration() * (long) progress / 1000);
            videoView.seekTo(videoProgress);
            if (null != currentTimeView) {
                currentTimeView.setText(formatTime(videoProgress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        userSeeking = true;

        // Stops progress messages for the length of the drag.
        progressHandler.removeMessages(1);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int videoDuration = videoView.getDuration();
        int videoProgress = (int) (seekBar.getProgress() * (long) videoDuration / 1000);
        userSeeking = false;

        // Progress messages restart when the drag ends.
        progressHandler.sendEmptyMessage(1);
    }

    @Override
    public final void onPrepared() {
        updatePlayState(false);
    }

    @Override
    public final void onCompletion(MediaPlayerControl mediaPlayerControl) {
        updateProgress();
    }

    @Override
    public final boolean onError(int what, int extra) {
        updatePlayState(false);

        progressHandler.removeMessages(1);

        // The dialog reports back to onResult under the tag "retry".
        showMessageDialog("温馨提示", "当前视频文件可能不存在或已损坏~", new String[]{"退出", "取消"}, "retry");

        return true;
    }

    /**
     * Turns milliseconds into "m:ss"-style text: 65000 gives "01:05", 3725000 gives 1 h, 2 min, 5
     * s and so "1:02:05"; the hour field appears only from one hour up.
     */
    public final String formatTime(int duration) {
        int totalSeconds = duration / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to timeBuilder, so without clearing it each result would carry the
        // previous text.
        timeBuilder.setLength(0);

        return hours > 0 ? timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Only syncs the mask and check box; it neither starts nor pauses the player. CompoundButton
     * calls its listener only when the state really changes, so the flag is set only then; set
     * otherwise, it would stay up and swallow the user's next tap.
     */
    public final void updatePlayState(boolean isPlaying) {
        if (isPlaying) {
            maskView.setVisibility(View.INVISIBLE);
            if (!playCheckBox.isChecked()) {
                suppressCheckEvent = true;
            }
            playCheckBox.setChecked(true);
        } else {
            maskView.setVisibility(View.VISIBLE);
            if (playCheckBox.isChecked()) {
                suppressCheckEvent = true;
            }
            playCheckBox.setChecked(false);
        }
    }

    /**
     * Moves the bar and both labels to the player's current position and returns that position in
     * ms, or DEFAULT_STATE when there is no view or the user is dragging.
     */
    public final int updateProgress() {
        if (null == videoView || userSeeking) {
            return DEFAULT_STATE;
        }

        int videoProgress = videoView.getCurrentPosition();
        int videoDuration = videoView.getDuration();

        if (null != progressSeekBar) {
            // A duration of 0 or less skips the bar, avoiding division by zero before the file is
            // prepared.
            if (videoDuration > 0) {
                int progress = (int) (videoProgress * 1000L / videoDuration);
                progressSeekBar.setProgress(progress);
            }
        }

        if (null != totalTimeView) {
            totalTimeView.setText(formatTime(videoDuration));
        }

        if (null != currentTimeView) {
            currentTimeView.setText(formatTime(videoProgress));
        }

        // Stops at the range end: with endPosition 20000, a position of 20010 pauses and cancels
        // further progress messages.
        if (0 < endPosition && videoProgress >= endPosition) {
            updatePlayState(false);
            videoView.pause();

            if (null != progressHandler) {
                progressHandler.removeMessages(1);
            }
        }

        return videoProgress;
    }

    /**
     * Pauses when playing, otherwise starts and turns on progress messages; in both cases the
     * views follow through updatePlayState.
     */
    public final void togglePlayback() {
        if (videoView.isPlaying()) {

            videoView.pause();

            updatePlayState(false);

        } else {
            // Each start, including resuming after a pause, jumps back to the range start when one
            // is set, or when playback stopped at the range end (a start of 0 included).
            if (startPosition > 0 || (0 < endPosition && videoView.getCurrentPosition() >= endPosition)) {
                videoView.seekTo((int) startPosition);
            }

            videoView.start();

            updatePlayState(true);

            // Message 1 is sent only on the start path; the pause path leaves any queued message
            // in place.
            progressHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public final void onTitleLeftClick() {
        if (checkUnsavedChanges()) {
            return;
        }

        finish();
    }

    @Override
    public final void onTitleRightClick() {
        // videoPath must contain a dot; the extension keeps it, e.g. "/x/a.mp4" gives ".mp4".
        if (!originalPath.equals(videoPath)) {
            String outputPath = videoPath;
            int index = videoPath.lastIndexOf(".");
            String ext = videoPath.substring(index);

            showSaveAsDialog(outputPath, ext);
        } else {
            Utils.showToast("您还没有做过任何修改哦～");
        }
    }

    /**
     * Returns true and shows the "isSaveAs" dialog when the current file differs from the launch
     * file; button 0 discards, button 1 saves.
     */
    public final boolean checkUnsavedChanges() {
        if (!originalPath.equals(videoPath)) {
            showMessageDialog(
                    getString(R.string.dialog_title_tips),
                    "检测到您对目前视频进行了修改，是否要保证修改结果？",
                    new String[]{"放弃修改", "保存修改"},
                    "isSaveAs"
            );

            return true;
        }

        return false;
    }

    /**
     * Returns without showing anything when the path or extension is empty.
     */
    public final void showSaveAsDialog(String filePath, String fileExt) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileExt)) {
            return;
        }

        ArrayList<InputField> inputFields = new ArrayList<>();
        InputField field = new InputField(
                "name", "请输入新的文件名", null, false);
        inputFields.add(field);

        CustomDialog dialog = MediaUtil.showRenameDialog(
                this,
                inputFields,
                new String[] { "放弃", "保存" },
                this,
                "save_as");
        // These values are read back from the data map in onResult, together with the "name"
        // field.
        dialog.controller.results.put("src_path", filePath);
        dialog.controller.results.put("des_ext", fileExt);
        // Width in pixels: screen width minus 100.
        dialog.setDialogWidth(DensityUtil.getScreenSize(App2.instance).width - 100);
        dialog.controller.cancelable = true;

        dialog.show();
    }

    @Override
    public final void onResult(Object obj, HashMap data, int which) {
        if ("isSaveAs".equals(obj)) {
            // Discarding finishes without saving; any other button opens the name dialog.
            if (which == 0) {
                finish();
            } else {
                String outputPath = videoPath;
                int index = videoPath.lastIndexOf(".");
                String ext = videoPath.substring(index);

                showSaveAsDialog(outputPath, ext);
            }

        } else if ("save_as".equals(obj)) {

            // Button 1 is "保存"; button 0 closes without saving.
            if (which == 1) {
                String newName  = data.get("name").toString();
                String oldPath  = data.get("src_path").toString();
                String fileExt  = data.get("des_ext").toString();

                File srcFile = new File(oldPath);

                File saveDir = getApplicationContext().getExternalFilesDir("ScreenRecorder");

                // The extension still carries its dot when FileUtil.buildFileName joins it with
                // the entered name.
                File desFile = new File(saveDir, FileUtil.buildFileName(newName, fileExt));

                SaveVideoTask task = new SaveVideoTask(this, 0);
                task.executeOnExecutor(ExecutorHolder.getInstance().getExecutor("cache"), srcFile, desFile);
            }

        }
    }
}
