/*
 * Each factory first creates a DialogController, so that the controller can be passed to MediaUtil
 * as the DialogCallback that receives button clicks. The returned CustomDialog is then stored in
 * controller.dialog. setSize and setCancelable run only after that store, because both dereference
 * controller.dialog. A width or height of 0 or less keeps the size MediaUtil chose.
 */
package org.dorlerio.android.dialog;

import android.app.Activity;
import android.view.View;

import java.util.List;

import app.media.util.MediaUtil;

/**
 * Builds the older screens' dialogs (not shown yet) with the app's MediaUtil. Width and height
 * above 0 size the dialog.
 */
public final class DialogFactory {

    public static DialogController createButtonDialog(Activity activity, int width, int height, String title, String content,
                                                      String[] buttons, DialogController.DialogListener listener, Object tag) {
        DialogController controller = new DialogController(listener, tag);
        controller.dialog = MediaUtil.showButtonDialog(activity, title, content, buttons, controller, null);
        controller.setSize(width, height);
        return controller;
    }

    public static DialogController createMessageDialog(Activity activity, int width, int height, String title, String message,
                                                       boolean cancelable, Object tag) {
        // The buttons and the listener are both null. A button click still reaches
        // controller.onResult, which dismisses the dialog (autoDismiss is true by default) and
        // reports to no one.
        DialogController controller = createButtonDialog(activity, width, height, title, message, null, null, tag);
        controller.setCancelable(cancelable);
        return controller;
    }

    public static DialogController createViewDialog(Activity activity, int width, int height, String title, View view,
                                                    String[] buttons, DialogController.DialogListener listener, Object tag) {
        DialogController controller = new DialogController(listener, tag);
        controller.dialog = MediaUtil.showViewDialog(activity, title, view, buttons, controller, null);
        controller.setSize(width, height);
        return controller;
    }

    public static DialogController create(Activity activity, int width, int height, String title, List<DialogController.InputField> fields,
                                          String[] buttons, DialogController.DialogListener listener, Object tag) {
        DialogController controller = new DialogController(listener, tag);
        // toFields marks only the first field, since result.isEmpty() is true only on the first
        // pass. showRenameDialog takes no title, so the title is set afterwards, and only when it
        // is not null.
        controller.dialog = MediaUtil.showRenameDialog(activity, DialogController.toFields(fields), buttons, controller, null);
        if (null != title) {
            controller.dialog.setTitle(title);
        }
        controller.setSize(width, height);
        return controller;
    }
}
