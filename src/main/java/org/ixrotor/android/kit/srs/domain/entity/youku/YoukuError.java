/*
 * Holds an error reply's type, numeric code and description as parsed from JSON.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ixrotor.android.kit.srs.domain.entity.AError;

public class YoukuError extends AError {
    public static final int ERROR_CODE_ACCESS_TOKEN_EXPIRED = 1009;

    public static final String PROPERTY_type = "type";
    public static final String PROPERTY_code = "code";
    public static final String PROPERTY_description = "description";

    @SerializedName(PROPERTY_type)
    @Expose
    private String type;
    @SerializedName(PROPERTY_code)
    @Expose
    private int code;
    @SerializedName(PROPERTY_description)
    @Expose
    private String description;

    @Override
    public int getCode(){
        return code;
    }

    @Override
    public String getDescription(){
        return description;
    }

    public <T> T getProperty(String key, T defaultValue){
        return null;
    }

    public String getType(){
        return type;
    }

    /**
     * Returns true for code 1009, the constant above, and for code 1008. Any other code, including
     * 0 when no code was parsed, gives false.
     */
    public boolean isAccessTokenInvalid(){
        return ERROR_CODE_ACCESS_TOKEN_EXPIRED == code || 1008 == code;
    }
}
