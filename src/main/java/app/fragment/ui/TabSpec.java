package app.fragment.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Describes one tab: a fixed tag, fragment class and argument Bundle, plus a mutable slot for the
 * fragment instance.
 */
public final class TabSpec {

    public Fragment fragment;

    /**
     * The identifier with which this tab was associated when it was created.
     */
    public final String tag;
    public final Class clazz;
    public final Bundle args;

    /**
     * Creates a tab spec for a fragment class.
     *
     * @param tag    identifier associated with this tab, used for saving it's identity
     * @param clazz  the fragment class shown in this tab
     * @param args  A Bundle of extras to pass to the created fragment.
     */
    public TabSpec(String tag, Class clazz, Bundle args) {
        this.tag = tag;
        this.clazz = clazz;
        this.args = args;
    }

}
