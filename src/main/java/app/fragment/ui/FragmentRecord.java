/*
 * Pairs a fragment class with a weak reference to its last built instance.
 */
package app.fragment.ui;

import java.lang.ref.WeakReference;

public final class FragmentRecord {

    public WeakReference fragmentRef;
    public Class fragmentClass;

}
