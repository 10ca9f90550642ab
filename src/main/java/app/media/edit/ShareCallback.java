/*
 * Button handler for the GIF preview dialog. When the button at index 0 is pressed, it posts a
 * sticky "message" event with what 4161 and the output path as its single argument. Any other
 * index does nothing.
 */
package app.media.edit;

import app.dialog.DialogCallback;

import event.EventBus;
import event.EventMessage;

import java.util.HashMap;

public final class ShareCallback implements DialogCallback {

    public final String outputPath;

    public ShareCallback(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void onResult(Object item, HashMap extras, int index) {
        // 第一个按钮（分享）
        if (index == 0) {
            EventBus.getInstance();
            EventMessage em = EventMessage.obtain();
            em.type = "message";
            em.what = 4161;
            em.args = new Object[]{this.outputPath};
            em.sticky = true;
            EventBus.post(em);
        }
    }
}
