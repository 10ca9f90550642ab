/*
 * Provides the GIF edit tab. After ensurePlugin, a click renders the selected range to a
 * timestamped .gif file while a progress dialog shows. On success it opens a dialog that plays the
 * GIF through Glide and offers buttons to save, share or close.
 */
package org.ixrotor.android.kit.srs.ui.fragment.edit;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Map;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Utils;

import org.dorlerio.android.dialog.DialogController;
import org.dorlerio.android.dialog.DialogFactory;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.config.AppPaths;
import org.ixrotor.android.kit.srs.domain.stats.EventTracker;
import org.ixrotor.kit.media.editor.ExecuteCommand;
import org.ixrotor.kit.media.editor.MediaEditor;

import app.base.App2;
import app.display.DensityUtil;

public class GifFragment extends AEditFragment{

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_edit_gif_old;
    }

    @Override
    public void bindViews(Bundle savedInstanceState, View root) {
        super.bindViews(savedInstanceState, root);
        root.findViewById(R.id.id_fragment_video_gif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ensurePlugin()) {
                    generateGif();
                }
            }
        });
    }

    @Override
    protected void initViews() {

    }

    private void generateGif() {
        EventTracker.trackEvent("Gif");
        // Unlike createOutputPath, the extension is always ".gif" and the output directory is not
        // created here.
        final String tempPath = AppPaths.StoragePaths.OUTPUT_DIR + System.currentTimeMillis() + ".gif";
        final DialogController progressDialog = DialogFactory.createMessageDialog(getHostActivity(), 0, 0, null, "正在生成GIF中", false, null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // start and duration are passed in seconds, the seek bar reports microseconds
        MediaEditor.executeCommand(new ExecuteCommand.Builder.GifBuilder().setInput(videoPath).setStart(startTime * 1.0f / 1E06F).setDuration((endTime - startTime) * 1.0f / 1E06F).setOutput(tempPath).build(), new MediaEditor.OnExecuteListener() {
            @Override
            public void onResult(int resultCode, String msg) {
                // The result is handled before the progress dialog is dismissed.
                showGifResult(resultCode, tempPath);
                progressDialog.dismiss();
            }

            @Override
            public void onProgress(float p) {
                progressDialog.setMessage(String.format("正在生成GIF中，已完成 %.2f%%", p * 100));
            }
        });
    }

    private void showGifResult(int resultCode, final String gifPath) {
        // Only result code 1 counts as success. Any other code just shows the failure toast.
        if(1 == resultCode) {
            ImageView img = new ImageView(getContext());
            // Glide.with(this) ties the image load to this fragment's lifecycle.
            Glide.with(this).asGif().load(gifPath).into(img);
            DialogController dialog = DialogFactory.createViewDialog(getHostActivity(), 0, 0, null, img, new String[]{"保存", "分享", "关闭"}, new DialogController.DialogListener() {
                @Override
                public void onDialogClick(DialogController dialog, Object tag, Object data, int which) {

                }

                @Override
                public void onDialogResult(DialogController dialog, Object tag, Map<String, Object> data, int which) {
                    // A which of 0 sends the path with ".gif" under index 97, and 1 sends it under
                    // index 81. Any other value, such as the third button, sends nothing.
                    if(which == 0) {
                        sendMessage("action_message", 97, gifPath, ".gif");
                    } else if(1 == which) {
                        sendMessage("action_message", 81, gifPath);
                    }
                }
            }, null);
            DensityUtil dismetrics = DensityUtil.getInstance(App2.instance);
            // Uses the same sizing as BaseFragment.showDialog: screen width minus 100 px, with the
            // height wrapping the content.
            dialog.setSize(dismetrics.screenWidth - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setAutoDismiss(true);
            dialog.show();
            Utils.showToast("生成GIF成功～");
        } else {
            Utils.showToast("生成GIF失败～");
        }
    }
}
