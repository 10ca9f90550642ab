/*
 * Receives progress and completion callbacks from a media editor run that crops a file. onProgress
 * rewrites the message of the shared progress dialog as a percentage. onResult shows a toast and,
 * on success, posts a sticky event that carries the output path. The progress dialog is then
 * dismissed in both outcomes.
 */
package app.media.edit;

import android.view.View;
import android.widget.Toast;

import app.base.App2;

import com.bumptech.glide.Utils;

import app.dialog.CustomDialog;
import app.dialog.DialogController;

import event.EventBus;
import event.EventMessage;

import org.ixrotor.android.kit.mediaeditor.MediaEditor;
import org.ixrotor.android.kit.srs.ui.fragments.edit.CropFragment;

public final class CropExecuteListener implements MediaEditor.OnExecuteListener {

    public final String outputPath;
    public final CustomDialog dialog;
    public final CropFragment fragment;

    public CropExecuteListener(CropFragment fragment, String outputPath, CustomDialog dialog) {
        this.outputPath = outputPath;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public void onProgress(float progress) {
        // progress is multiplied by 100 and formatted to two decimals, so a fraction of 0.4567
        // shows as 45.67%.
        String msg = String.format("正在剪辑中，已完成 %.2f%%", progress * 100);
        DialogController controller = this.dialog.controller;
        // The text is also stored on the controller, so the new value is kept even when
        // messageView is null and the visible view cannot be updated.
        controller.message = msg;
        View messageView = controller.messageView;
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
            controller.messageView.setText(msg);
        }
    }

    @Override
    public void onResult(int result, String msg) {
        if (RESULT_CODE_SUCCESS == result) {
            Utils.showToast("剪辑成功～");
            // 发送事件，携带输出文件路径
            EventBus.getInstance();
            EventMessage event = EventMessage.obtain();
            event.type = "message";
            event.what = 4097;
            event.args = new Object[]{this.outputPath};
            event.sticky = true;
            EventBus.post(event);
        } else {
            Toast.makeText(App2.context, "剪辑失败～", Toast.LENGTH_LONG).show();
        }
        // Runs after both branches, so the progress dialog also closes when the crop fails.
        this.dialog.dismiss();
    }
}
