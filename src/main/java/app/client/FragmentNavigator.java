package app.client;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.a1_2;
import androidx.fragment.app.s0_2;

import java.util.Stack;

public abstract class FragmentNavigator {
    public static final int TRANSIT_NONE = 0;

    static {
        new Stack<>();
    }

    public static void commitFragment(FragmentParams params) {
        s0_2 fragmentManager = params.fragmentManager;
        if (fragmentManager == null) {
            return;
        }
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.f = 4097;
        int enterAnim = params.enterAnim;
        int exitAnim = params.exitAnim;
        int popEnterAnim = params.popEnterAnim;
        int popExitAnim = params.popExitAnim;
        transaction.b = enterAnim;
        transaction.c = exitAnim;
        transaction.d = popEnterAnim;
        transaction.e = popExitAnim;
        Fragment f = (Fragment) params.target.fragment;
        String str = params.tag;
        if (f == null && !TextUtils.isEmpty(str)) {
            f = params.fragmentManager.x(str);
        }
        if (f == null) {
            Class<?> cls = (Class) params.target.fragmentClass;
            if (cls != null) {
                f = Fragment.instantiate(params.context, cls.getName(), (Bundle) params.target.arguments);
            }
        }
        if (f == null) {
            return;
        }
        if (!f.isAdded()) {
            int v = params.containerId;
            if (v == 0) {
                throw new IllegalArgumentException("Must use non-zero containerViewId");
            }
            transaction.c(v, f, str, 2);
            transaction.p = true;
            if (params.addToBackStack) {
                if (!transaction.h) {
                    throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                }
                transaction.g = true;
                transaction.i = str;
            }
        }
        if (f.isDetached()) {
            transaction.b(new a1_2(f, 7));
        }
        if (f.isHidden()) {
            transaction.l(f);
        }
        transaction.e(true);
        fragmentManager = params.fragmentManager;
        fragmentManager.s(true);
        fragmentManager.y();
    }
}
