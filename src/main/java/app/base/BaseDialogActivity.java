/*
 * Base activity that runs creation through overridable hooks, keeps one reusable message dialog,
 * hides the soft keyboard when a touch ends outside the focused view, and lets child fragments
 * claim back presses. onCreate calls initActivity, which runs setupWindow, super.onCreate, then
 * initHelper, initViews, setContentView(getLayoutId()) and afterCreate unless isLayoutDeferred is
 * true. The dialog field holds what showMessageDialog last built, so later calls refill that
 * dialog instead of building another.
 */
package app.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;

import app.client.BaseActivity;
import app.client.BaseFragment2;
import app.dialog.CustomDialog;
import app.dialog.DialogCallback;
import app.dialog.DialogController;
import app.media.util.MediaUtil;

import app.display.DensityUtil;

public abstract class BaseDialogActivity extends BaseActivity implements DialogCallback, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public CustomDialog dialog;

    public void setupWindow(Bundle savedInstanceState) {
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }

    /**
     * Does nothing unless isRunning() is true. The stored dialog is reused only when its context
     * wraps this activity and its state is 2; otherwise a new dialog replaces it.
     */
    public final void showMessageDialog(String title, String message,
                                        String[] buttons, String extra) {
        if (isRunning()) {
            if (dialog != null)
                if (((ContextThemeWrapper) dialog.getContext()).getBaseContext() == this
                        && 2 == dialog.state) {
                    // Reuse path: message, title, extra and buttons are overwritten in place, the
                    // dialog is shown if hidden, and the method returns early.
                    DialogController controller = dialog.controller;
                    controller.message = message;
                    TextView messageView = controller.messageView;
                    if (messageView != null) {
                        messageView.setVisibility(View.VISIBLE);
                        controller.messageView.setText(message);
                    }
                    dialog.setTitle(title);
                    dialog.setExtra(extra);
                    dialog.setButtons(buttons);
                    if (!dialog.isShowing())
                        dialog.show();
                    return;
                } else {
                    CustomDialog newDialog = MediaUtil.showButtonDialog(this, title, message, buttons, this, extra);
                    // Marking the new dialog with state 2 is what lets the next call take the
                    // reuse branch.
                    newDialog.state = 2;
                    // Width is the screen width minus 100, so a 1080-wide screen gives a 980-wide
                    // dialog.
                    newDialog.setDialogWidth(DensityUtil.getScreenSize(getApplicationContext()).width - 100);
                    newDialog.setOnDismissListener(this);
                    newDialog.setOnCancelListener(this);
                    this.dialog = newDialog;
                }
            else {
                CustomDialog newDialog = MediaUtil.showButtonDialog(this, title, message, buttons, this, extra);
                newDialog.state = 2;
                newDialog.setDialogWidth(DensityUtil.getScreenSize(getApplicationContext()).width - 100);
                newDialog.setOnDismissListener(this);
                newDialog.setOnCancelListener(this);
                this.dialog = newDialog;
            }
        } else {
            return;
        }

        // Reached only after a new dialog was built, so only new dialogs are made cancelable here.
        this.dialog.controller.cancelable = true;
        this.dialog.show();

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        boolean res = super.dispatchTouchEvent(event);

        if (MotionEvent.ACTION_UP == event.getAction()) {

            View view = getCurrentFocus();

            if (null != view) {

                Rect rect = new Rect();

                view.getGlobalVisibleRect(rect);

                int x = (int) event.getRawX();

                int y = (int) event.getRawY();

                // A release inside the focused view keeps focus and keyboard; a release outside
                // clears focus and hides the keyboard.
                if (!rect.contains(x, y)) {

                    view.clearFocus();

                    hideKeyboard();
                }
            } else {

                hideKeyboard();

            }
        }

        return res;
    }

    @Override
    public void onResult(Object data, HashMap extra, int from) {

    }

    @Override
    public final void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initActivity(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        destroyBase();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {


    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * 隐藏键盘
     */
    public final void hideKeyboard() {
        View view = this.getWindow().getDecorView();

        // hideSoftInputFromWindow needs the window token, which is null until the decor view is
        // attached, so nothing happens before then.
        if (null != view && null != view.getWindowToken()) {

            //不为空的情况下设置,如果之前没有初始化过时才需初始化
            if (null == inputMethodManager)
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }

    public InputMethodManager inputMethodManager;

    public final void handleBackPress() {
        boolean hasRunningChild = false;
        //如果有正在运行的子Fragment,则总体处理
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // Fragments are scanned from the last in the list to the first; the first BaseFragment2
        // reporting a running child stops the scan and swallows the back press.
        if (fragmentList != null && fragmentList.size() > 0)
            for (int i = fragmentList.size() - 1; i >= 0; i--) {

                Fragment fragment = fragmentList.get(i);

                if (fragment != null && !fragment.isDetached() && fragment instanceof BaseFragment2
                ) {
                    if (((BaseFragment2) fragment).hasRunningChild()) {
                        hasRunningChild = true;
                        break;
                    }
                }
            }
        if (hasRunningChild) return;

        if (isBackDisabled()) return;

        super.onBackPressed();
    }



    /**
     * super.onCreate is called only here, so a subclass that overrides onCreate must still call
     * initActivity.
     */
    public final void initActivity(Bundle savedInstanceState) {

        /**
         * 无论哪种模式都使用硬件加速
         */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setupWindow(savedInstanceState);
        super.onCreate(savedInstanceState);
        // When deferred, super.onCreate still runs but the helper, views, content view and
        // afterCreate steps are all skipped.
        if (isLayoutDeferred())
            return;

        initHelper();

        // initViews runs before setContentView, so views from getLayoutId are only attached by the
        // time afterCreate runs.
        initViews();

        setContentView(getLayoutId());

        afterCreate(savedInstanceState);
    }

    /**
     * 处理控件初始化问题
     */
    public void initViews() {

    }

    public final void destroyBase() {
        // The activity's super.onDestroy is reached only through this method, so overrides of
        // onDestroy must call it, as BaseTitleActivity does.
        super.onDestroy();
    }

    public void initHelper() {

    }

    public void afterCreate(Bundle savedInstanceState) {

    }

    /**
     * 延迟加载,手动强调onCreate后再支持
     */
    public boolean isLayoutDeferred() {
        return false;
    }

    public boolean isBackDisabled() {
        return false;
    }

    public abstract int getLayoutId();
}
