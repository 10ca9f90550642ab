/*
 * Reads a cancel reply whose only own field is upload_token; getProperty returns it for that name,
 * even when null, and defaultValue otherwise.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


public class YoukuCancelResponse extends TYoukuResponse<Void> {
	public static final String PROPERTY_upload_token = "upload_token";
	@Expose
	@SerializedName("upload_token")
	private String uploadToken;

	@Override
	public <T> T getProperty(String name, T defaultValue) {
		if (PROPERTY_upload_token.equals(name)) {
			return (T) uploadToken;
		}
		return defaultValue;
	}
}
