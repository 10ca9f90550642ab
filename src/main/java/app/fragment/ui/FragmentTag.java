package app.fragment.ui;

/**
 * Lookup key for FragmentLayout; getTag calls equals on it, so it must not be null.
 */
public final class FragmentTag {

    /**
     * The identifier with which this tab was associated when it was created.
     */
    public final String tag;

    /**
     * Creates a tag with the given identifier.
     *
     * @param tag    identifier associated with this tab, used for saving it's identity
     */
    public FragmentTag(String tag) {
        this.tag = tag;
    }

}
