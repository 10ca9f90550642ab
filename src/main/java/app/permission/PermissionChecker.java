package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.client.ActivityStack;

import java.util.LinkedList;
import java.util.List;

/**
 * Finds which permissions are not granted yet and asks for them one by one through a
 * PermissionDialogFragment on the top activity; the page gets the items with their states.
 */
public final class PermissionChecker {
    /** PermissionItem.state of a granted permission. */
    public static final int GRANTED = 1;

    private static volatile PermissionChecker instance;

    public static PermissionChecker getInstance() {
        if (instance == null) {
            synchronized (PermissionChecker.class) {
                if (instance == null) {
                    instance = new PermissionChecker();
                }
            }
        }
        return instance;
    }

    /** The items not granted yet; granted ones are marked GRANTED. */
    public LinkedList<PermissionItem> filterNotGranted(Context context, List<PermissionItem> items) {
        LinkedList<PermissionItem> ungranted = new LinkedList<>();
        for (PermissionItem item : items) {
            if (ContextCompat.checkSelfPermission(context, item.permission) == PackageManager.PERMISSION_GRANTED) {
                item.state = GRANTED;
            } else {
                ungranted.add(item);
            }
        }
        return ungranted;
    }

    public void requestPermissions(LinkedList<PermissionItem> items, PermissionPage page) {
        FragmentActivity activity = (FragmentActivity) ActivityStack.getInstance().peekActivity();
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        fragment.items = items;
        fragment.permissionCallback = page;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "request_permissions")
                .commitAllowingStateLoss();
    }
}
