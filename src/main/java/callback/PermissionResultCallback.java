package callback;

import androidx.activity.result.ActivityResultCallback;

import app.permission.PermissionChecker;
import app.permission.PermissionDialogFragment;
import app.permission.PermissionItem;

import org.ixrotor.dike.kit.ads.common.SplashAdsObserver;

/**
 * Kind 19: MainActivity's splash-ad observer. Kind 20: the result of one runtime permission
 * request of a PermissionDialogFragment: marks the item and asks for the next one, and when none
 * is left hands the items to the page.
 */
public final class PermissionResultCallback implements ActivityResultCallback<Boolean>, SplashAdsObserver {
    public final Object owner;
    public final int kind;

    public PermissionResultCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        PermissionDialogFragment fragment = (PermissionDialogFragment) owner;
        PermissionItem item = fragment.items.get(fragment.currentIndex);
        // State 1 is granted (PermissionChecker.GRANTED), 2 refused.
        item.state = Boolean.TRUE.equals(granted) ? PermissionChecker.GRANTED : 2;
        fragment.currentIndex++;
        if (!fragment.requestCurrentPermission()) {
            fragment.handler.sendEmptyMessage(2);
        }
    }

    // The splash ad removes itself; the activity under it goes on as it is.
    @Override
    public void onSplashAdsDismissed() {
    }

    @Override
    public void onSplashAdsError(int code, String msg) {
    }

    @Override
    public void onSplashAdsPresent() {
    }

    @Override
    public void onSplashAdsStageTimeout() {
    }
}
