/*
 * Base record for list items, holding a view type plus per-item flags and extras; every field is
 * transient, so serialization skips it.
 */
package com.melsabex.assistant.dadapter.common;

import java.util.HashMap;

public abstract class DataItem {

    public transient int viewType = 0;
    public transient final long stableId;
    public transient CacheKey key;

    public final transient boolean checkable;
    public final transient  boolean enabled;
    public final transient HashMap extras;
    public transient  boolean selected;

    public DataItem() {
        // Both constructors leave stableId at -1, checkable and enabled true, and selected false.
        stableId=-1;
        extras = new HashMap();
        checkable=true;
        enabled=true;
        selected=false;
    }

    public DataItem(int viewType) {
        this();
        this.viewType = viewType;
    }

}
