package com.melsabex.assistant.imageloader.core;

/**
 * A drawable told by RecycledImageView whether a view shows it (true) or no longer does (false).
 */
public interface RecyclableDrawable {
    void setRecycled(boolean recycled);
}
