/*
 * Provides the crop edit tab. A click on the crop button first checks ensurePlugin, then runs a
 * crop command on the selected range while a progress dialog shows. On success it passes the
 * output path to sendCommand, which AEditFragment's dispatchTask turns into the current video.
 */
package org.ixrotor.android.kit.srs.ui.fragment.edit;

import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Utils;

import org.dorlerio.android.dialog.DialogController;
import org.dorlerio.android.dialog.DialogFactory;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.domain.stats.EventTracker;
import org.ixrotor.kit.media.editor.ExecuteCommand;
import org.ixrotor.kit.media.editor.MediaEditor;

public class CropFragment extends AEditFragment{

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_edit_crop_old;
    }

    @Override
    public void bindViews(Bundle savedInstanceState, View root) {
        super.bindViews(savedInstanceState, root);
        root.findViewById(R.id.id_fragment_video_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ensurePlugin()) {
                    cropVideo();
                }
            }
        });
    }

    @Override
    protected void initViews() {

    }

    /**
     * For example, a start of 2,000,000 and an end of 7,000,000 give a start of 2.0 s and a
     * duration of 5.0 s. The output keeps the input's extension through createOutputPath.
     */
    private void cropVideo() {
        EventTracker.trackEvent("Crop");
        final String tempPath = createOutputPath();
        final DialogController progressDialog = DialogFactory.createMessageDialog(getHostActivity(), 0, 0, null, "正在剪辑中", false, null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // start and duration are passed in seconds, the seek bar reports microseconds
        MediaEditor.executeCommand(new ExecuteCommand.Builder.CropBuilder().setInput(videoPath).setStart(startTime * 1.0f / 1E06F).setDuration((endTime - startTime) * 1.0f / 1E06F).setOutput(tempPath).build(), new MediaEditor.OnExecuteListener() {
            @Override
            public void onResult(int resultCode, String reason) {
                // Only result code 1 counts as success. The progress dialog is dismissed in either
                // case.
                if(1 == resultCode) {
                    Utils.showToast("剪辑成功～");
                    sendCommand(tempPath);
                } else {
                    Utils.showToast("剪辑失败～");
                }
                progressDialog.dismiss();
            }

            @Override
            public void onProgress(float p) {
                // p is a fraction, so 0.4567 is shown as 45.67%.
                progressDialog.setMessage(String.format("正在剪辑中，已完成 %.2f%%", p * 100));
            }
        });
    }
}
