/*
 * One page of a video listing. It maps the JSON total, count, page and videos onto the generic
 * paging getters of TYoukuResponse.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YoukuGetVideoResponse extends TYoukuResponse<List<YoukuOnlineMedia>>{
    @SerializedName("total")
    @Expose
    private int total;
    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("page")
    @Expose
    private int page;
    @SerializedName("videos")
    @Expose
    private List<YoukuOnlineMedia> videos;

    @Override
    public List<YoukuOnlineMedia> getListData() {
        return videos;
    }

    @Override
    public int getPageNo() {
        return page;
    }

    @Override
    public int getPageSize() {
        return count;
    }

    /**
     * Counts the videos actually received, and gives 0 when the list is absent. It can differ from
     * getPageSize: a last page whose count is 20 but that holds 7 videos gives 20 and 7.
     */
    @Override
    public int getRealSize() {
        return null == videos ? 0 : videos.size();
    }

    @Override
    public int getTotalSize() {
        return total;
    }
}
