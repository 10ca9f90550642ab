/*
 * Background task with two modes that share one target. Mode 0 copies a saved video while
 * VideoEditActivity shows a progress dialog. On success it returns the activity stack to
 * MainActivity and posts a video_loader event; on failure it shows an error toast. Any other mode
 * resets a VideoSeekBar, extracts frameCount evenly spaced frames from a video path and, in mode
 * 1, adds each one to the bar as a drawable as it arrives.
 */
package app.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;

import app.client.ActivityStack;
import app.dialog.DialogController;
import app.media.util.MediaUtil;
import app.recorder.pipeline.MediaUtils;
import app.result.LoadResult;
import event.EventBus;
import event.EventMessage;

import com.bumptech.glide.AppUtils;
import com.bumptech.glide.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.Stack;

import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.kit.srs.ui.activities.VideoEditActivity;
import org.ixrotor.android.kit.srs.ui.views.VideoSeekBar;

public final class SaveVideoTask extends AsyncTask {

    public final int mode;
    public final KeyEvent.Callback target;

    /**
     * Mode 0 needs target to be a VideoEditActivity, and any other mode a VideoSeekBar; each
     * callback casts target to match.
     */
    public SaveVideoTask(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0:
                // params hold the source File, then the destination File (execute's varargs make
                // an Object[]). The result is unboxed as a Boolean in onPostExecute.
                File file = (File) params[0];
                File to = (File) params[1];
                return AppUtils.copyFile(file, to);
            default:
                // params[0] is the video path for frame extraction.
                String path = (String) params[0];

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);

                    // The duration is stored on the seek bar and split into frameCount equal
                    // steps.
                    long duration = MediaUtils.readDurationUs(path);
                    ((VideoSeekBar) target).duration = duration;

                    // Example: a duration of 10,000,000 and frameCount 10 give a step of
                    // 1,000,000, so frames come from times 0 up to 9,000,000. getFrameAtTime reads
                    // these times as microseconds. A frameCount of 0 throws ArithmeticException
                    // here; the catch below swallows it and no frame is published.
                    long delta = duration / ((VideoSeekBar) target).frameCount;
                    long time = 0;

                    for (int i = 0; i < ((VideoSeekBar) target).frameCount; i++) {
                        // OPTION_CLOSEST_SYNC returns the sync frame nearest each time, not always
                        // the exact frame. Any failure stops the loop, and frames already
                        // published stay on the bar.
                        Bitmap bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        publishProgress(new Bitmap[]{bitmap});
                        time += delta;
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        // release runs in finally so the retriever is freed on success and on
                        // failure alike.
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
                return 0;
        }
    }

    @Override
    public final void onPostExecute(Object o) {
        switch (mode) {
            case 0:
                Boolean result = (Boolean) o;

                VideoEditActivity activity = (VideoEditActivity) target;

                // The progress dialog is dismissed whatever the result.
                if (null != activity.dialog && activity.dialog.isShowing())
                    activity.dialog.dismiss();
                if (result) {

                    // Shows a success toast.
                    Utils.showToast("保存成功～");

                    // Finish everything above the live main activity and keep it on the stack.
                    ActivityStack activityStack = ActivityStack.getInstance();
                    // A Stack iterates from bottom to top, so main is the lowest live MainActivity
                    // on the stack; if none is found, nothing is finished.
                    Iterator iterator = ((Stack) activityStack.store).iterator();
                    Activity main;
                    do {
                        if (!iterator.hasNext()) {
                            main = null;
                            break;
                        }
                        main = (Activity) iterator.next();
                    } while (null == main
                            || !main.getClass().getName().equals(MainActivity.class.getName())
                            || main.isFinishing());
                    if (null != main && !main.isFinishing()) {
                        Activity task;
                        do {
                            // Popping stops at null or at main. main is popped as well, so it is
                            // pushed back after the loop.
                            task = activityStack.popActivity();
                            if (null == task || task == main) {
                                break;
                            }
                            task.finish();
                        } while (true);
                        ((Stack) activityStack.store).push(main);
                    }

                    EventBus eventBus = EventBus.getInstance();
                    EventMessage eventMessage = EventMessage.obtain();
                    eventMessage.type = "video_loader";
                    // The event carries what 513 and a 400 delay, with args holding the
                    // ScreenRecorder external files path and a LoadResult whose start is -1.
                    eventMessage.what = 513;
                    eventMessage.sticky = false;
                    eventMessage.delay = 400;

                    LoadResult loadResult = new LoadResult();
                    loadResult.start = -1;

                    Object[] args = new Object[2];
                    args[0] = activity.getApplicationContext().getExternalFilesDir("ScreenRecorder").getAbsolutePath();
                    args[1] = loadResult;

                    eventMessage.args = args;

                    eventBus.post(eventMessage);
                } else {
                    // Shows a failure toast.
                    Utils.showToast("保存失败～");
                }
                break;
            default:
                super.onPostExecute(o);
                break;
        }
    }

    @Override
    public final void onPreExecute() {
        switch (mode) {
            case 0:
                VideoEditActivity activity = (VideoEditActivity) target;
                // Nothing is shown while the activity is not running.
                if (activity.isRunning()) {
                    // A new dialog is made unless the current one belongs to this activity, is
                    // showing and has state 1; such a dialog is reused by changing only its
                    // message.
                    if (null == activity.dialog
                            || ((ContextThemeWrapper) activity.dialog.getContext()).getBaseContext() != activity
                            || !activity.dialog.isShowing()
                            || 1 != activity.dialog.state) {
                        activity.dialog = MediaUtil.showProgressDialog(activity, "正在保证文件，请稍等...", null);
                        activity.dialog.state = 1;

                        // The activity is registered as dismiss and cancel listener. Touching
                        // outside does not cancel, but the controller stays cancelable.
                        activity.dialog.setOnDismissListener(activity);
                        activity.dialog.setOnCancelListener(activity);
                        activity.dialog.setCanceledOnTouchOutside(false);
                        activity.dialog.controller.cancelable = true;
                        activity.dialog.show();
                    } else {
                        DialogController controller = activity.dialog.controller;
                        controller.message = "正在保证文件，请稍等...";
                        if (null != controller.messageView) {
                            controller.messageView.setVisibility(View.VISIBLE);
                            controller.messageView.setText("正在保证文件，请稍等...");
                        }
                    }
                }
                break;
            default:
                VideoSeekBar seekBar = (VideoSeekBar) target;
                // Thumb x positions of -1, cleared presses, zero duration and no drawables put the
                // bar back to empty before new frames arrive.
                seekBar.rightThumbCenter.x = -1;
                seekBar.leftThumbCenter.x = -1;
                seekBar.leftPressed = false;
                seekBar.rightPressed = false;
                seekBar.duration = 0;
                seekBar.baseDrawables.clear();
                seekBar.invalidate();
                break;
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        switch (mode) {
            // Only mode 1 adds frames; other non-zero modes publish frames that go to the default
            // handler.
            case 1:
                Bitmap bitmap = ((Bitmap[]) values)[0];
                VideoSeekBar seekBar = (VideoSeekBar) target;
                BitmapDrawable drawable = new BitmapDrawable(seekBar.getResources(), bitmap);
                seekBar.baseDrawables.add(drawable);
                seekBar.invalidate();

                break;
            default:
                super.onProgressUpdate(values);
                break;
        }
    }
}
