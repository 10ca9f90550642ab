/*
 * Query parameters for listing videos: the credentials, a state value, page number, page size and
 * sort order. Each maps to the JSON key in its annotation.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ixrotor.android.kit.srs.domain.entity.ARequest;

public class YoukuGetVideoRequest extends ARequest{
    /**
     * Values meant for orderby. setOrderby accepts any string without checking it against these.
     */
    public static final String ORDER_BY_PUBLISHED_TIME = "published";
    public static final String ORDER_BY_VIEW_COUNT = "view-count";
    public static final String ORDER_BY_COMMENT_COUNT = "comment-count";
    public static final String ORDER_BY_FAVORITE_COUNT = "favorite-count";

    @SerializedName("client_id")
    @Expose
    private String clientId;
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * Page size. Like page, it stays 0 until a setter is called, because nothing supplies another
     * default.
     */
    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("page")
    @Expose
    private int page;
    @SerializedName("orderby")
    @Expose
    private String orderby;
/*============================================================================*/
/*=======================getters & setters====================================*/
/*============================================================================*/

    public String getAccessToken(){
        return accessToken;
    }

    public String getClientId(){
        return clientId;
    }

    public int getCount(){
        return count;
    }

    public String getOrderby(){
        return orderby;
    }

    public int getPage(){
        return page;
    }

    public String getState(){
        return state;
    }

    public void setAccessToken(final String accessToken){
        this.accessToken = accessToken;
    }

    public void setClientId(final String clientId){
        this.clientId = clientId;
    }

    public void setCount(final int count){
        this.count = count;
    }

    public void setOrderby(final String orderby){
        this.orderby = orderby;
    }

    public void setPage(final int page){
        this.page = page;
    }

    public void setState(final String state){
        this.state = state;
    }
}
