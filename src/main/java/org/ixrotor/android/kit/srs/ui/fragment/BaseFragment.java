/*
 * Provides the base for fragments hosted by a BaseActivity: dialog helpers, one-shot data delivery
 * that waits for the views, a permission request hook for dialog clicks, and message forwarding to
 * the host. deliverData buffers its argument until onActivityCreated has run initViews and set
 * viewCreated, then replays it once. After that, delivered stays true and later deliveries are
 * dropped. onDestroyView only clears viewCreated, so buffering starts again only while delivered
 * is still false.
 */
package org.ixrotor.android.kit.srs.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.ViewGroup;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TBaseAppCompatFragment;

import java.util.Map;

import org.dorlerio.android.dialog.DialogController;
import org.dorlerio.android.dialog.DialogFactory;
import org.ixrotor.android.kit.srs.domain.permission.PermissionHelper;
import org.ixrotor.android.kit.srs.ui.activity.BaseActivity;

import app.base.App2;
import app.client.ActivityStack;
import app.display.DensityUtil;

public abstract class BaseFragment extends TBaseAppCompatFragment implements DialogController.DialogListener {

    /**
     * True while pendingData holds a value that is waiting for the views to exist.
     */
    private boolean hasPendingData = false;

    private boolean viewCreated = false;

    /**
     * Only deliverData sets this, and nothing here resets it, so onDataReady runs at most once per
     * instance unless a subclass clears it.
     */
    protected boolean delivered;

    private String className;

    private Object pendingData;

    /**
     * When the fragment is detached and getActivity() is null, falls back to the activity on top
     * of ActivityStack. The cast assumes whichever activity is found is a BaseActivity.
     */
    public BaseActivity getHostActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            activity = ActivityStack.getInstance().peekActivity();
        }
        return (BaseActivity) activity;
    }

    /**
     * The dialog width is the screen width minus 100 px, so 1080 becomes 980, and its height wraps
     * the content. With isShow false the caller gets an unshown dialog to show later.
     */
    protected DialogController showDialog(String title, String content, String[] buttons, DialogController.DialogListener dialogListener, Object tag, boolean isShow) {
        DialogController dialog = DialogFactory.createButtonDialog(getHostActivity(), 0, 0, title, content, buttons, dialogListener, tag);
        DensityUtil dismetrics = DensityUtil.getInstance(App2.instance);
        dialog.setSize(dismetrics.screenWidth - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setAutoDismiss(true);
        if(isShow) {
            dialog.show();
        }
        return dialog;
    }

    public DialogController createDialog(String msg, boolean isShow, boolean cancelable, Object tag) {
        // Touch-outside cancelling is switched off after creation, whatever value cancelable had.
        DialogController dialog = DialogFactory.createMessageDialog(getHostActivity(), 0, 0, null, msg, cancelable, tag);
        dialog.setCanceledOnTouchOutside(false);
        if(isShow) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Before the views exist, each call overwrites pendingData, so only the latest value survives.
     * For example, deliverData(a) then deliverData(b) leaves b, and onActivityCreated later passes
     * b to onDataReady.
     */
    public final void deliverData(Object data) {
        if(!delivered) {
            if (viewCreated) {
                onDataReady(data);
                delivered = true;
                hasPendingData = false;
            } else {
                this.pendingData = data;
                hasPendingData = true;
            }
        }
    }

    protected void onDataReady(Object data) {}

    @Override
    public void onDialogClick(DialogController dialog, Object tag, Object data, int which) {

    }

    @Override
    public void onDialogResult(DialogController dialog, Object tag, Map<String, Object> data, int which) {

    }

    @Override
    public boolean dispatchTask(Task task) {
        return super.dispatchTask(task);
    }

    public boolean handlePermissionRequest(DialogController dialog, Object tag, Object rspData, int which) {
        // Consumes the click only when the tag is "permission", which equals 1 and rspData is a
        // PermissionRequest. The result comes back under that request's code, and false tells the
        // caller to handle the click itself.
        if("permission".equals(tag) && 1 == which && rspData != null && rspData instanceof PermissionHelper.PermissionRequest) {
            PermissionHelper.PermissionRequest request = (PermissionHelper.PermissionRequest) rspData;
            requestPermissions(new String[]{request.permission}, request.requestCode);
            return true;
        }
        return false;
    }

    protected abstract void initViews();

    public String getClassName() {
        return className;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initViews runs before viewCreated is set and before any replay, so onDataReady always
        // sees initialised views. The pending data is replayed before the superclass call.
        initViews();
        viewCreated = true;
        if(hasPendingData) {
            deliverData(pendingData);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClassName returns null until this line has run.
        className = getClass().getName();
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag makes later deliverData calls buffer again until the next
        // onActivityCreated.
        viewCreated = false;
        super.onDestroyView();
    }

    protected void sendMessage(String key, int index, Object... args) {
        // Because this goes through getHostActivity, a detached fragment sends to the activity on
        // top of ActivityStack.
        getHostActivity().sendMessage(key, index, args);
    }
}
