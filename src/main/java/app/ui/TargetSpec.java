package app.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The fragment a FragmentNavigator commit shows: an instance, or a class (with arguments) to
 * instantiate.
 */
public final class TargetSpec {
    public final int kind;
    public Object fragment;
    public Object fragmentClass;
    public Object arguments;

    /** target is a Fragment, a Fragment class, or null for no target. */
    public TargetSpec(int kind, Object target) {
        this.kind = kind;
        if (target instanceof Fragment) {
            fragment = target;
        } else if (target instanceof Class) {
            fragmentClass = target;
        }
    }

    public TargetSpec(Fragment fragment) {
        this(0, fragment);
    }

    public TargetSpec(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        this(0, fragmentClass);
        this.arguments = arguments;
    }
}
