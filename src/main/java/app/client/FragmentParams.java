/*
 * Holds the settings for one fragment transaction; copy returns a copy that always has a target
 * and fills in a tag when none is set.
 */
package app.client;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.TargetSpec;

public final class FragmentParams {
    public boolean addToBackStack;
    public Context context;
    public int containerId;
    public int enterAnim;
    public int exitAnim;
    public FragmentManager fragmentManager;
    public int popEnterAnim;
    public int popExitAnim;
    public String tag;
    public TargetSpec target;

    public final FragmentParams copy() {
        FragmentParams params = new FragmentParams();
        params.context = context;
        params.fragmentManager = fragmentManager;
        params.containerId = containerId;
        TargetSpec spec = target;
        if (spec == null) {
            // A missing target is replaced by a new TargetSpec, so the copy's target is never
            // null.
            spec = new TargetSpec(19, null);
        }
        params.target = spec;
        params.addToBackStack = addToBackStack;
        params.enterAnim = enterAnim;
        params.exitAnim = exitAnim;
        params.popEnterAnim = popEnterAnim;
        params.popExitAnim = popExitAnim;
        String fragmentName = tag;
        // A null or empty tag falls back to the full class name of the target fragment, or else of
        // its fragment class; e.g. a target class app.ui.MyFragment gives that name as the tag. If
        // neither is set, the tag becomes null.
        if (TextUtils.isEmpty(fragmentName)) {
            TargetSpec targetData = params.target;
            Fragment f = (Fragment) targetData.fragment;
            Class<?> cls = null;
            if (f == null) {
                cls = (Class) targetData.fragmentClass;
                fragmentName = cls == null ? null : cls.getName();
            } else {
                cls = f.getClass();
                fragmentName = cls.getName();
            }
        }
        params.tag = fragmentName;
        return params;
    }
}
