package app.media.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import app.dialog.CustomDialog;
import app.dialog.DialogCallback;
import app.dialog.DialogParams;
import app.misc.PayloadHolder;

import org.ixrotor.common.util.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The app's dialogs (built through PayloadHolder.buildDialog) and small stream and image helpers.
 */
public final class MediaUtil {

    private MediaUtil() {
    }

    private static CustomDialog buildDialog(Context context, CharSequence title, CharSequence message, View view,
                                            List inputFields, String[] buttons, DialogCallback callback, String extra) {
        PayloadHolder builder = new PayloadHolder(context);
        DialogParams params = (DialogParams) builder.data;
        params.title = title;
        params.message = message;
        params.customView = view;
        params.inputFields = inputFields;
        params.buttonLabels = buttons;
        params.callback = callback;
        // A negative icon resource keeps the dialog's default icon.
        params.iconRes = -1;
        CustomDialog dialog = builder.buildDialog();
        dialog.setExtra(extra);
        return dialog;
    }

    /** A message dialog with buttons; a click reports the button index and extra to callback. */
    public static CustomDialog showButtonDialog(Activity activity, String title, String message, String[] buttons,
                                              DialogCallback callback, String extra) {
        return buildDialog(activity, title, message, null, null, buttons, callback, extra);
    }

    /** A dialog showing view as its content, with buttons. */
    public static CustomDialog showViewDialog(Activity activity, String title, View view, String[] buttons,
                                              DialogCallback callback, String extra) {
        return buildDialog(activity, title, null, view, null, buttons, callback, extra);
    }

    /** A dialog with one text field per InputField; the callback gets their texts by key. */
    public static CustomDialog showRenameDialog(Activity activity, List inputFields, String[] buttons,
                                                DialogCallback callback, String extra) {
        return buildDialog(activity, null, null, null, inputFields, buttons, callback, extra);
    }

    /** A dialog with only a message and no buttons, shown at once. */
    public static CustomDialog showProgressDialog(Context context, String message, String extra) {
        CustomDialog dialog = buildDialog(context, null, message, null, null, null, null, extra);
        dialog.show();
        return dialog;
    }

    public static byte[] readBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = stream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * After a bounds-only decode, sets options up for the real decode: the largest power-of-two
     * sample size that keeps the image at least width x height (at least sampling), and config.
     */
    public static void prepareOptions(BitmapFactory.Options options, int width, int height, int sampling,
                                      Bitmap.Config config) {
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inSampleSize = Math.max(sample, sampling);
        options.inPreferredConfig = config;
        options.inJustDecodeBounds = false;
    }

    /** Extracts the zip file at zipPath into the directory destDir. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        ZipUtil.unzip(zipPath, destDir, null, null);
    }
}
