/*
 * Permission page that decides whether MainActivity's startup goes on. updateItems exits the
 * process with status 1 at the first required item whose state is not 1. Optional items are never
 * checked, and when nothing fails, an empty list included, services and splash ads start.
 */
package app.video;

import java.util.Iterator;
import java.util.LinkedList;

import app.permission.AbstractPermissionPage;
import app.permission.PermissionItem;

import org.ixrotor.android.kit.srs.ui.activities.MainActivity;

public final class StartupChecker extends AbstractPermissionPage {
    public final MainActivity activity;

    public StartupChecker(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final String getPermissionName() {
        return null;
    }

    @Override
    public final void updateItems(LinkedList items) {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            PermissionItem item = (PermissionItem) it.next();
            if (!item.required)
                continue;
            int state = item.state;
            // A required permission that is not granted ends the process.
            if (1 != state) {
                System.exit(1);
                return;
            }
        }
        activity.startServicesAndSplashAds();
    }
}
