/*
 * Tracks a GIF-generation run. Progress updates rewrite the shared dialog's message with a
 * percentage. On success, the output file is loaded into a new ImageView and shown in a preview
 * dialog, and its first button passes the path to ShareCallback. On failure a long toast is shown.
 * The progress dialog is dismissed after either outcome.
 */
package app.media.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.base.App2;

import com.bumptech.glide.Utils;

import app.dialog.CustomDialog;
import app.dialog.DialogController;

import app.imageloader.ImageLoader;

import org.ixrotor.android.kit.mediaeditor.MediaEditor;
import org.ixrotor.android.kit.srs.ui.fragments.edit.GifFragment;

import app.display.DensityUtil;

import app.media.util.MediaUtil;

public final class GifExecuteListener implements MediaEditor.OnExecuteListener {

    public final String outputPath;
    public final CustomDialog dialog;
    public final GifFragment fragment;

    public GifExecuteListener(GifFragment fragment, String outputPath, CustomDialog dialog) {
        this.outputPath = outputPath;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public void onProgress(float progress) {
        // Same formatting as the crop listener: a fraction of 0.25 reads 25.00%.
        String msg = String.format("正在生成GIF中，已完成 %.2f%%", progress * 100);
        DialogController controller = this.dialog.controller;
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
            // 在弹窗中预览生成的GIF，并提供分享入口
            ImageView view = new ImageView(this.fragment.getContext());
            // CENTER_INSIDE scales the GIF down uniformly so it fits inside the view and never
            // enlarges it.
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.with(this.fragment.getContext());
            ImageLoader.with(this.fragment.getContext()).load(this.fragment, this.outputPath, view);
            // The button labels map to indexes 0 and 1 in the callback, and ShareCallback reacts
            // only to index 0.
            CustomDialog previewDialog = MediaUtil.showViewDialog(this.fragment.requireActivity(), null, view,
                    new String[]{"分享", "关闭"}, new ShareCallback(this.outputPath), null);
            // The preview is 100 narrower than the screen width, so a width of 1080 gives 980.
            previewDialog.setDialogWidth(DensityUtil.getInstance(App2.context).screenWidth - 100);
            previewDialog.controller.cancelable = true;
            previewDialog.show();
            Utils.showToast("生成GIF成功～");
        } else {
            Toast.makeText(App2.context, "生成GIF失败～", Toast.LENGTH_LONG).show();
        }
        // Only the progress dialog is dismissed here; the separately created preview dialog stays
        // open.
        this.dialog.dismiss();
    }
}
