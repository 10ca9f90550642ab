/*
 * Holds the server's reply to an upload request: the new video id, an upload token and the upload
 * server address. getProperty hands them out by key, using the PROPERTY_ constants, which are also
 * the JSON names.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


public class YoukuCreateVideoResponse extends TYoukuResponse<Void>{
    public static final String PROPERTY_video_id = "video_id";
    public static final String PROPERTY_upload_token = "upload_token";
    public static final String PROPERTY_upload_server_uri = "upload_server_uri";

    @SerializedName(PROPERTY_video_id)
    @Expose
    private String videoId;
    @SerializedName(PROPERTY_upload_token)
    @Expose
    private String uploadToken;
    @SerializedName(PROPERTY_upload_server_uri)
    @Expose
    private String uploadServer;

    /**
     * A key that is not one of the three constants returns defaultValue. A known key returns its
     * field even when that field is null. The cast is unchecked, so asking for a non-String T
     * fails only where the caller uses the result.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(final String key, final T defaultValue) {
        T value;

        if(PROPERTY_upload_token.equals(key)){
            value = (T) uploadToken;
        }else if(PROPERTY_video_id.equals(key)){
            value = (T) videoId;
        }else if(PROPERTY_upload_server_uri.equals(key)){
            value = (T) uploadServer;
        }else {
            value = defaultValue;
        }
        return value;
    }
}
