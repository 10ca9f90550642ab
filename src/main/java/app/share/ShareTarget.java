/*
 * Base for a share destination, holding its context and registry name plus an optional host
 * activity that subclasses finish and clear once a share ends.
 */
package app.share;

import android.app.Activity;
import android.content.Context;

public abstract class ShareTarget {
    public Context context;

    public String name;

    public Activity activity;

    public abstract void authorize(Activity activity);

    public abstract void share(Activity activity, ShareParams params);

    public ShareTarget(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public ShareTarget() {
    }
}
