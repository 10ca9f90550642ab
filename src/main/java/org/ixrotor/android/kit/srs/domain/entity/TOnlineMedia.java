package org.ixrotor.android.kit.srs.domain.entity;

import com.melsabex.assistant.dadapter.base.AdapterItem;

import org.ixrotor.android.kit.srs.inter.NotConfuseInterface;

/**
 * Adapter item for an online media entry. getFormatTags returns a CharSequence so it can carry
 * styled text, while getTags returns a plain String.
 */
public abstract class TOnlineMedia extends AdapterItem implements NotConfuseInterface {

    public abstract String getId();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getThumbnail();

    public abstract CharSequence getFormatTags();

    public abstract String getTags();

    public abstract String getDuration();

    public abstract int getViewCount();

    public abstract String getLink();

    public abstract String getCategory();
    
}
