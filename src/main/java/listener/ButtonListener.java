package listener;

import android.content.Context;
import android.os.Message;
import android.view.View;

import java.io.File;

import app.dialog.CustomDialog;
import app.dialog.DialogController;
import app.media.edit.CropExecuteListener;
import app.media.edit.GifExecuteListener;
import app.media.util.MediaUtil;

import org.ixrotor.android.kit.mediaeditor.EditCommand;
import org.ixrotor.android.kit.mediaeditor.EditRequest;
import org.ixrotor.android.kit.mediaeditor.GifCommand;
import org.ixrotor.android.kit.mediaeditor.InputCommand;
import org.ixrotor.android.kit.mediaeditor.MediaEditor;
import org.ixrotor.android.kit.mediaeditor.NoOpCommand;
import org.ixrotor.android.kit.mediaeditor.TrimCommand;
import org.ixrotor.android.kit.srs.ui.fragments.edit.AEditFragment;
import org.ixrotor.android.kit.srs.ui.fragments.edit.CropFragment;
import org.ixrotor.android.kit.srs.ui.fragments.edit.GifFragment;

/**
 * Click listener by mode: 1 a button of a CustomDialog (target its DialogController), 3 the trim
 * button of CropFragment, 4 the GIF button of GifFragment.
 */
public class ButtonListener implements View.OnClickListener {

    public final Object target;
    public final int mode;

    public ButtonListener(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 1: {
                // The button's tag is its message (what = index, obj = callback), or null without
                // a callback; a cancelable dialog is dismissed after it.
                DialogController controller = (DialogController) target;
                Object tag = v.getTag();
                if (tag instanceof Message) {
                    Message.obtain((Message) tag).sendToTarget();
                }
                if (controller.cancelable) {
                    controller.handler.sendEmptyMessage(-1);
                }
                break;
            }
            case 3: {
                CropFragment fragment = (CropFragment) target;
                if (!fragment.ensureCoreLoaded()) {
                    return;
                }
                String outputPath = outputPath(fragment, fragment.videoPath.substring(fragment.videoPath.lastIndexOf('.')));
                CustomDialog dialog = MediaUtil.showProgressDialog(fragment.requireActivity(), "正在剪辑中...", "crop");
                dialog.setCanceledOnTouchOutside(false);
                InputCommand output = new InputCommand(0);
                output.inputPath = outputPath;
                long endUs = rangeEnd(fragment);
                execute(fragment, endUs, dialog, new CropExecuteListener(fragment, outputPath, dialog),
                        new TrimCommand(fragment.seekStart / 1000000F, (endUs - fragment.seekStart) / 1000000F), output);
                break;
            }
            case 4: {
                GifFragment fragment = (GifFragment) target;
                if (!fragment.ensureCoreLoaded()) {
                    return;
                }
                String outputPath = outputPath(fragment, ".gif");
                CustomDialog dialog = MediaUtil.showProgressDialog(fragment.requireActivity(), "正在生成GIF中...", "gif");
                dialog.setCanceledOnTouchOutside(false);
                long endUs = rangeEnd(fragment);
                execute(fragment, endUs, dialog, new GifExecuteListener(fragment, outputPath, dialog),
                        new GifCommand(fragment.seekStart / 1000000F, (endUs - fragment.seekStart) / 1000000F, outputPath));
                break;
            }
        }
    }

    /**
     * A new file in the app's cache folder, named by the time, e.g. "edit_1700000000000.mp4".
     */
    public static String outputPath(AEditFragment fragment, String ext) {
        Context context = fragment.requireContext();
        return new File(context.getCacheDir(), "edit_" + System.currentTimeMillis() + ext).getAbsolutePath();
    }

    /**
     * The range end in us; the bar writes the range only once dragged, so an unset end (0) is the
     * end of the video.
     */
    public static long rangeEnd(AEditFragment fragment) {
        return fragment.seekEnd > fragment.seekStart ? fragment.seekEnd : fragment.cropSeekBar.duration;
    }

    /**
     * Runs "ffmpeg -y -i input" followed by the given commands through MediaEditor; when the core
     * does not run it, the progress dialog goes.
     */
    public static void execute(AEditFragment fragment, long endUs, CustomDialog dialog,
                               MediaEditor.OnExecuteListener listener, EditCommand... edits) {
        NoOpCommand command = new NoOpCommand();
        InputCommand input = new InputCommand(1);
        input.inputPath = fragment.videoPath;
        command.mergeCommand(input);
        for (EditCommand edit : edits) {
            command.mergeCommand(edit);
        }
        EditRequest request = new EditRequest();
        request.command = command;
        request.durationUs = endUs - fragment.seekStart;
        if (!MediaEditor.execute(request, listener)) {
            dialog.dismiss();
        }
    }
}
