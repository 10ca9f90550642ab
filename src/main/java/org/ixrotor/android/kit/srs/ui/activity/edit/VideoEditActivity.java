/*
 * Plays the video file passed in the "path" extra and hosts the crop and GIF editing tabs, whose
 * fragments talk back through handleTask. Tasks can swap in an edited file, which moves filePath
 * away from originalPath, set a start position or a stop time, ask for a save-as name, or share a
 * GIF. setPlayingUi mirrors the playback state in a play checkbox and a mask view, and
 * suppressCheckEvent keeps those programmatic checkbox changes from toggling playback a second
 * time. While the video plays, PlaybackHandler messages with what 1 refresh the progress about
 * once per second. Saving copies the current file into the app storage directory under a name the
 * user enters, on a background task.
 */
package org.ixrotor.android.kit.srs.ui.activity.edit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Utils;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.view.widget.ClickImageView;
import com.melsabex.view.widget.FragmentTabLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dorlerio.android.dialog.DialogController;
import org.dorlerio.android.dialog.DialogFactory;
import org.ixrotor.common.util.FileUtil;
import org.ixrotor.common.util.Logger;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.config.AppPaths;
import org.ixrotor.android.kit.srs.ui.activity.BaseTitleActivity;
import org.ixrotor.android.kit.srs.ui.fragment.edit.CropFragment;
import org.ixrotor.android.kit.srs.ui.fragment.edit.GifFragment;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.dike.lib.bobo.ui.view.DVideoView;

import app.base.App2;
import app.client.ActivityStack;
import app.display.DensityUtil;
import app.executor.ExecutorHolder;
import app.share.ShareManager;
import app.share.ShareParams;
import media.player.core.MediaPlayerControl;
import media.player.core.OnCompletionListener;
import media.player.core.OnErrorListener;
import media.player.core.OnPreparedListener;

public class VideoEditActivity extends BaseTitleActivity implements
        CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener,
        OnCompletionListener,
        OnErrorListener,
        OnPreparedListener {

    public static void startEdit(boolean isExit, String path) {
        Bundle args = new Bundle();
        args.putString("path", path);
        ActivityStack.getInstance().startActivity(VideoEditActivity.class, args);
    }

    private DVideoView videoView;
    private CheckBox playCheckBox;
    private ClickImageView maskView;
    private SeekBar progressBar;
    private TextView curTimeView, totalTimeView;
    private StringBuilder timeBuilder;
    private Formatter formatter;
    /**
     * tabNames, fragmentClasses and tabIcons are parallel arrays read by the same index; the loop
     * in initViews runs over tabNames.length, so the other two need at least that many entries.
     */
    private String[] tabNames = App2.instance.getResources().getStringArray(R.array.arr_edit_tabs);
    private Class[] fragmentClasses = new Class[]{CropFragment.class, GifFragment.class};
    private int[] tabIcons = new int[]{R.drawable.ic_crop_black, R.drawable.ic_gif_lightblack};
    private FragmentTabLayout fragmentTabs;
    /**
     * Set just before a programmatic setChecked that will change the box, so onCheckedChanged
     * swallows that one event instead of calling togglePlay.
     */
    private boolean suppressCheckEvent = false;
    private String filePath, originalPath;
    /**
     * Both are in milliseconds, in the same units as the player positions. A stopTime of 0 turns
     * the stop check off, and a seekPosition of 0 means playback starts wherever the player
     * currently is.
     */
    private long stopTime, seekPosition;
    /**
     * True while the user drags the seek bar; updateProgress then does nothing, so timer updates
     * don't fight the drag.
     */
    private boolean seeking = false;
    private PlaybackHandler playbackHandler;

    /**
     * Builds a custom tab view from the tab layout. If the text colour state list can't be parsed
     * from the XML resource, the error is logged and the title keeps its default colour. The icon
     * is made visible only when a drawable is given.
     */
    private View createTabIndicator(String text, Drawable drawable, int itemTextColorId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabIndicator = inflater.inflate(R.layout.tab_indicator_hompage, null, false);
        TextView title = tabIndicator.findViewById(R.id.title);
        ImageView icon = tabIndicator.findViewById(R.id.icon);
        title.setText(text);
        try {
            XmlResourceParser xrp = getResources().getXml(itemTextColorId);
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            title.setTextColor(csl);
        } catch (Exception e) {
            Logger.log(e);
        }
        if (drawable != null) {
            icon.setImageDrawable(drawable);
            icon.setVisibility(View.VISIBLE);
        }
        return tabIndicator;
    }

    /**
     * Returns silently when the path or the extension is empty. The extension includes its dot,
     * because callers cut it with lastIndexOf("."). The source path and extension are stored on
     * the controller, and the "save_as" tag routes the result back to onDialogResult.
     */
    private void showRenameDialog(String srcFilePath, String ext) {
        if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(ext)) {
            return;
        }
        List<DialogController.InputField> fields = new ArrayList<>();
        fields.add(new DialogController.InputField("name", null, "请输入新的文件名", null, InputType.TYPE_CLASS_TEXT,
                false));
        DialogController controller = DialogFactory.create(this, 0, 0,
                getString(R.string.label_fragment_local_video_modify_video_name_dialog_title),
                fields,
                new String[]{getString(R.string.dialog_btn_info_cancel), getString(R.string.dialog_btn_info_sure)},
                this, "save_as");
        controller.putArg("src_path", srcFilePath);
        controller.putArg("des_ext", ext);
        controller.setSize(DensityUtil.getScreenSize(App2.instance).width - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        controller.setCancelable(true);
        controller.show();
    }

    @Override
    public void onDialogResult(DialogController controller, Object tag, Map<String, Object> inputData, int whichButton) {
        super.onDialogResult(controller, tag, inputData, whichButton);
        if ("save_as".equals(tag)) {
            if (1 == whichButton) {
                // The destination is the storage directory plus the typed name plus the extension.
                // For example, name "clip" with ".mp4" gives clip.mp4 in
                // AppPaths.StoragePaths.dir. The copy then runs as SaveVideoTask on the
                // "main_process" executor.
                String newName = inputData.get("name").toString(), srcPath = inputData.get("src_path").toString(),
                        desExt = inputData.get("des_ext").toString();
                File srcFile = new File(srcPath),
                        desFile = new File(AppPaths.StoragePaths.dir, newName + desExt);
                new SaveVideoTask().executeOnExecutor(ExecutorHolder.getInstance().getExecutor
                        ("main_process"), srcFile, desFile);
            }
        } else if ("isSaveAs".equals(tag)) {
            // For the unsaved-changes dialog, button 0 ("放弃修改") closes without saving, and any
            // other button opens the rename dialog for the current file.
            if (whichButton == 0) {
                finish();
            } else {
                int extPosition = filePath.lastIndexOf(".");
                String ext = filePath.substring(extPosition);
                showRenameDialog(filePath, ext);
            }
        }
    }

    @Override
    public boolean handleTask(Task task) {
        if ("action_message".equals(task.getKey())) {
            // The task tag becomes the file being edited, stop and start positions are cleared,
            // and the player reloads at 1 ms with the progress labels refreshed and the paused UI
            // shown. Because filePath now differs from originalPath, the save prompts become
            // active.
            if (209 == task.getIndex()) {
                filePath = task.getTag();
                stopTime = 0;
                seekPosition = 0;
                videoView.setVideoPath(filePath);
                videoView.seekTo(1);
                updateProgress(-1);
                setPlayingUi(false);
            } else if (177 == task.getIndex()) {
                // The task's delay value is used as a start position in milliseconds; togglePlay
                // seeks back to it on every start.
                seekPosition = task.getDelay();
                videoView.seekTo((int) seekPosition);
                updateProgress(-1);
            } else if (193 == task.getIndex()) {
                // From here on updateProgress pauses playback once the position reaches this time.
                stopTime = task.getDelay();
            } else if (97 == task.getIndex()) {
                showRenameDialog(task.getStringExtra("path", null), task.getStringExtra("ext", null));
            } else if (81 == task.getIndex()) {
                // the GIF dialog's "分享": shared as the program's editor shares its GIF
                ShareParams params = new ShareParams();
                params.platform = 5;
                params.title = getString(R.string.app_name);
                params.text = String.format("手机录屏就是这么简单，核心技术由『%1$s』提供", params.title);
                // The GIF is exposed through a FileProvider content URI whose authority is the
                // package name plus ".fileProvider", so that provider must be declared for sharing
                // to work.
                params.media = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(task.getTag()));
                params.mimeType = "image/gif";
                ShareManager.getInstance(this).share(this, "local", params);
            }
        }
        // Every task, handled here or not, is still passed to the base class.
        return super.handleTask(task);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("编辑");
        setLeftIcon(R.drawable.ic_arrow_back_white);
        setTitleText(0);
        setLeftText("保存");
        setRightVisibility(View.VISIBLE);
        playbackHandler = new PlaybackHandler(this);
        timeBuilder = new StringBuilder();
        formatter = new Formatter(timeBuilder, Locale.getDefault());
        filePath = getIntent().getStringExtra("path");
        originalPath = filePath;
        playCheckBox = findView(playCheckBox, R.id.id_video_edit_play_view);
        playCheckBox.setOnCheckedChangeListener(this);
        maskView = findView(maskView, R.id.id_video_edit_dvv_mask);
        maskView.setOnClickListener(this);
        progressBar = findView(progressBar, R.id.id_video_edit_progress_view);
        // A maximum of 1000 makes the seek bar position a per-mille fraction of the duration;
        // onProgressChanged and updateProgress convert with this same scale.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(this);
        curTimeView = findView(curTimeView, R.id.id_video_edit_time_cur_view);
        totalTimeView = findView(totalTimeView, R.id.id_video_edit_time_total_view);
        final DVideoView videoView = findView(this.videoView, R.id.id_video_edit_dvv);
        this.videoView = videoView;
        videoView.setOutErrorListener(this);
        videoView.setOutPreparedListener(this);
        videoView.setOutCompletionListener(this);
        // Seeking to 1 ms right after the path is set positions the player at the very start
        // before any play request.
        videoView.setVideoPath(filePath);
        videoView.seekTo(1);
        fragmentTabs = findView(fragmentTabs, R.id.id_video_edit_ftl);
        TabLayout tabLayout = findViewById(R.id.id_video_edit_tl);
        tabLayout.setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.gc_main));
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dp2px(this, 1.0F));
        fragmentTabs.setup(tabLayout, getSupportFragmentManager());
        fragmentTabs.setTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // the second tab hides the right title button
                setRightVisibility(1 == tab.getPosition() ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // One Bundle holding the original path is shared by both tab fragments.
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("path", filePath);
        for (int i = 0; i < tabNames.length; i++) {
            Drawable icon = getResources().getDrawable(tabIcons[i]);
            fragmentTabs.addTab(tabLayout.newTab().setCustomView(createTabIndicator(tabNames[i],
                    icon, R.color.selector_color_tab_main)),
                    fragmentClasses[i], fragmentArgs);
        }
        if (null != savedInstanceState) {
            // Restores the previously selected tab from the "tab" key when the activity is
            // recreated.
            fragmentTabs.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected void onLeftButtonClicked() {
        // The two paths differ only after a task has replaced filePath with an edited file; then
        // the user is asked whether to keep the change instead of the activity closing at once.
        if (!originalPath.equals(filePath)) {
            showChoiceDialog(getString(R.string.dialog_title_tips), "检测到您对目前视频进行了修改，是否要保证修改结果？",
                    new String[]{"放弃修改", "保存修改"}, "isSaveAs");
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_edit_old;
    }

    @Override
    protected void onRightButtonClicked() {
        // Opens save-as directly for an edited file; with no edits, only a toast is shown.
        if (!originalPath.equals(filePath)) {
            int extPosition = filePath.lastIndexOf(".");
            String ext = filePath.substring(extPosition);
            showRenameDialog(filePath, ext);
        } else {
            Utils.showToast("您还没有做过任何修改哦～");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkView, boolean isChecked) {
        if (R.id.id_video_edit_play_view == checkView.getId()) {
            // The flag is cleared after every change to the play box, so it only ever swallows a
            // single event.
            if (!suppressCheckEvent) {
                togglePlay();
            }
            suppressCheckEvent = false;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.id_video_edit_dvv_mask == v.getId()) {
            togglePlay();
        }
    }

    @Override
    public void onCompletion(MediaPlayerControl mp) {
        setPlayingUi(false);
    }

    @Override
    public void onDestroy() {
        if (null != videoView) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(int what, int extra) {
        setPlayingUi(false);
        playbackHandler.removeMessages(1);
        showChoiceDialog("温馨提示", "当前视频文件可能不存在或已损坏~", new String[]{"退出", "取消"}, "retry");
        return true;
    }

    /**
     * Pausing also cancels pending progress messages, so the handler stops ticking while the
     * activity is in the background.
     */
    @Override
    protected void onPause() {
        if (null != videoView) {
            videoView.pause();
            setPlayingUi(false);
        }
        if (null != playbackHandler) {
            playbackHandler.removeMessages(1);
        }
        super.onPause();
    }

    @Override
    public void onPrepared() {
        updateProgress(-1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. Changes that updateProgress makes to the bar also pass
        // through here and must not cause a seek.
        if (!fromUser) {
            return;
        }
        // Converts per-mille progress to milliseconds using long arithmetic so the product can't
        // overflow. For example, a duration of 90000 at progress 500 gives 45000.
        int newposition = (int) ((long) videoView.getDuration() * progress / 1000);
        Logger.log("newposition=" + newposition);
        videoView.seekTo(newposition);
        // The time label is set here because updateProgress returns early while seeking is true.
        if (curTimeView != null) curTimeView.setText(formatTime(newposition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
        playbackHandler.removeMessages(1);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // newposition is only logged; the real seek already happened in onProgressChanged.
        int newposition = videoView.getDuration() * seekBar.getProgress() / 1000;
        Logger.log("newposition:stop=" + newposition);
        seeking = false;
        // Restarts the progress loop. If the video is paused, the handler does a single update and
        // schedules no further ones.
        playbackHandler.sendEmptyMessage(1);
    }

    /**
     * A negative position means the player's current position is read instead. The method returns
     * 0 without updating while seeking or before the view exists. For example, position 30500 of
     * duration 61000 sets the bar to 500. Once a non-zero stopTime is reached, playback pauses and
     * the progress loop is cancelled.
     */
    private int updateProgress(int position) {
        if (null == videoView || seeking) {
            return 0;
        }
        if (position < 0) {
            position = videoView.getCurrentPosition();
        }
        int duration = videoView.getDuration();
        if (progressBar != null && duration > 0) {
            progressBar.setProgress((int) (1000L * position / duration));
        }
        if (totalTimeView != null) totalTimeView.setText(formatTime(duration));
        if (curTimeView != null) curTimeView.setText(formatTime(position));
        if (0 < stopTime && position >= stopTime) {
            setPlayingUi(false);
            videoView.pause();
            if (null != playbackHandler) {
                playbackHandler.removeMessages(1);
            }
        }
        return position;
    }

    /**
     * Resets the shared builder first because Formatter appends to it. For example, 3725000 ms
     * gives 1:02:05 and 65000 ms gives 01:05; hours appear only when non-zero.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        timeBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format
                ("%02d:%02d", minutes, seconds).toString();
    }

    private void setPlayingUi(boolean playing) {
        if (playing) {
            maskView.setVisibility(View.INVISIBLE);
            // The flag is set only when setChecked will really change the state, since an
            // unchanged value fires no listener and would leave the flag set to swallow the user's
            // next tap.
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

    private void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
            setPlayingUi(false);
        } else {
            // Each start jumps back to the stored start position when one is set, rather than
            // resuming where the video paused.
            if (0 < seekPosition) {
                videoView.seekTo((int) seekPosition);
            }
            videoView.start();
            setPlayingUi(true);
            // Starts the once-a-second progress loop run by PlaybackHandler.
            playbackHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Receives the source file as params[0] and the destination as params[1]. Being an inner
     * class, it holds the activity while the copy runs.
     */
    class SaveVideoTask extends AsyncTask<File, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showMessageDialog("正在保证文件，请稍等...", false, null);
        }

        @Override
        protected Boolean doInBackground(File... params) {
            return copyFile(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveFinished(result);
        }

        /**
         * Closes the progress dialog, then on success opens MainActivity with 1 and logs index 65
         * under "action_message"; on failure it only shows a toast.
         */
        protected void onSaveFinished(Boolean result) {
            dismissDialog();
            if (result) {
                Utils.showToast("保存成功～");
                startActivity(MainActivity.createLaunchIntent(VideoEditActivity.this, 1));
                logEvent("action_message", 65);
            } else {
                Utils.showToast("保存失败～");
            }
        }

        protected Boolean copyFile(File... params) {
            return FileUtil.copy(params[0], params[1], false);
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity alive.
     */
    static class PlaybackHandler extends Handler {
        WeakReference<VideoEditActivity> activityRef;

        PlaybackHandler(VideoEditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && activityRef != null) {
                VideoEditActivity activity = activityRef.get();
                if (activity != null) {
                    int pos = activity.updateProgress(-1);
                    if (activity.videoView.isPlaying() && !activity.seeking) {
                        // Schedules the next tick on the next whole second of playback. For
                        // example, at position 2300 the delay is 700 ms, so the update lands at
                        // 3000. Ticks stop once playback pauses or a drag begins.
                        sendEmptyMessageDelayed(1, 1000 - (pos % 1000));
                    }
                }
            }
        }
    }
}
