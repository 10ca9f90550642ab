/*
 * Base fragment that asks for a permission through a PermissionDialog and removes itself when
 * done. Its main-looper handler calls back into handleMessage. There, what 2 passes a result to
 * the subclass's onResult and then queues what 1, which removes the fragment.
 */
package app.permission;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class PermissionFragment extends Fragment implements Handler.Callback, DialogResultListener {
  public final Handler handler;
  public PermissionDialog dialog;
  public PermissionPage permissionCallback;

  public PermissionFragment() {
    // The callback is this fragment, so every message to this handler lands in handleMessage on
    // the main thread.
    this.handler = new Handler(Looper.getMainLooper(), this);
  }

  public final PermissionDialog ensureDialog() {
    if (this.dialog == null) {
      // getActivity must be non-null here, so call this only while the fragment is attached.
      PermissionDialog dialog = this.dialog = new PermissionDialog(this.getActivity());
      dialog.listener = this;
      dialog.setCancelable(false);
      // The dialog is not cancelable and ignores outside touches, so it ends only through its
      // buttons, which dismiss it after the click.
      dialog.dismissOnClick = true;
      dialog.setCanceledOnTouchOutside(false);
    }

    return this.dialog;
  }

  public final void showPermissionDialog(String message) {
    PermissionDialog dialog = this.ensureDialog();
    dialog.requestTag = "request_permission";
    this.dialog.setTitle("请求授权");
    dialog.setMessage(message);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "残忍拒绝", dialog);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "授权", dialog);
    dialog.show();
  }

  @Override
  public final boolean handleMessage(Message msg) {
    if (1 == msg.what) {
      this.removeFragment();
    } else if (2 == msg.what) {
      this.onResult(msg);
      // Removal is queued instead of done inline, so it runs after onResult returns.
      this.handler.sendEmptyMessage(1);
    }

    // Every message is reported as handled, including unknown what values.
    return true;
  }

  public abstract void onResult(Message msg);

  public final void removeFragment() {
    FragmentManager manager = this.getParentFragmentManager();
    manager.getClass();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.remove(this);
    transaction.disallowAddToBackStack();
    // Commits synchronously, is allowed after state is saved, and adds no back stack entry.
    transaction.commitNowAllowingStateLoss();
  }
}
