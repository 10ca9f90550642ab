/*
 * Abstract online media entity built on DataItem that exposes read-only metadata through getters,
 * leaving each subclass to decide where every value comes from. Tags come in two forms: a
 * CharSequence from getFormatTags and a plain String from getTags.
 */
package org.ixrotor.android.kit.srs.domain.entity;

import com.melsabex.assistant.dadapter.common.DataItem;

import org.ixrotor.android.kit.srs.inter.NotConfuseInterface;

public abstract class TOnlineMedia extends DataItem implements NotConfuseInterface {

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
