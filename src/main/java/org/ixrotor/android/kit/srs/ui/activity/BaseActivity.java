/*
 * Base activity for the old screens: it adds one tracked dialog slot and handles dialog results.
 * showChoiceDialog and showMessageDialog each dismiss the current dialog first, so at most one
 * dialog is held in that slot. Button results come back to onDialogResult, where the "retry" and
 * "permission" tags are acted on.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.melsabex.assistant.mvcs.common.TBaseAppCompatActivity;

import java.util.Map;

import org.dorlerio.android.dialog.DialogController;
import org.dorlerio.android.dialog.DialogFactory;
import org.ixrotor.android.kit.srs.domain.permission.PermissionHelper;

import app.display.DensityUtil;

/**
 * Base of the old screens: TBaseAppCompatActivity plus the dialogs they show and sendMessage,
 * which hands a task to the live components.
 */
public abstract class BaseActivity extends TBaseAppCompatActivity implements DialogController.DialogListener {

    /**
     * The dialog shown last through this class, or null once it has been dismissed.
     */
    private DialogController dialog;

    public Context getContext() {
        return this;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    /**
     * Hands the key, index and arguments straight to logEvent; nothing else happens here.
     */
    public void sendMessage(String key, int index, Object... args) {
        logEvent(key, index, args);
    }

    public void showChoiceDialog(String title, String content, String[] buttons, Object tag) {
        dismissDialog();
        dialog = DialogFactory.createButtonDialog(this, 0, 0, title, content, buttons, this, tag);
        // The width is the screen width in pixels minus 100; for example, 1080 becomes 980. The
        // height wraps the content.
        dialog.setSize(DensityUtil.getInstance(this).screenWidth - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setAutoDismiss(true);
        dialog.show();
    }

    public void showMessageDialog(String message, boolean cancelable, Object tag) {
        dismissDialog();
        // No listener is passed, so this dialog reports no button result to onDialogResult.
        dialog = DialogFactory.createMessageDialog(this, 0, 0, null, message, cancelable, tag);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Clearing the field after dismiss makes a repeated call a no-op.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDialogClick(DialogController dialog, Object tag, Object data, int which) {
    }

    /**
     * "retry" (the broken-video dialog): button 0 leaves. "permission" (PermissionHelper's
     * explanation): button 1 asks the system for the permission.
     */
    @Override
    public void onDialogResult(DialogController dialog, Object tag, Map<String, Object> data, int which) {
        // The index in which is the button position in the array given to the dialog.
        if ("retry".equals(tag) && 0 == which) {
            finish();
        } else if ("permission".equals(tag) && 1 == which && data != null
                && data.get("permission") instanceof PermissionHelper.PermissionRequest) {
            // The request carries the code from PermissionHelper.checkPermission, so the system's
            // answer comes back to onRequestPermissionsResult with that same code.
            PermissionHelper.PermissionRequest request = (PermissionHelper.PermissionRequest) data.get("permission");
            requestPermissions(new String[]{request.permission}, request.requestCode);
        }
    }
}
