package listener;

import android.widget.CompoundButton;

import app.permission.AbstractPermissionPage;
import app.permission.PermissionChecker;
import app.permission.PermissionItem;

import java.util.LinkedList;

/**
 * Result of a permission request started from a switch: the switch ends up on only when every
 * requested permission was granted.
 */
public final class PermissionResultListener extends AbstractPermissionPage {
    public final CompoundButton button;

    public PermissionResultListener(CompoundButton button) {
        this.button = button;
    }

    @Override
    public String getPermissionName() {
        return null;
    }

    @Override
    public void updateItems(LinkedList<PermissionItem> items) {
        boolean granted = true;
        for (PermissionItem item : items) {
            granted &= item.state == PermissionChecker.GRANTED;
        }
        button.setChecked(granted);
    }
}
