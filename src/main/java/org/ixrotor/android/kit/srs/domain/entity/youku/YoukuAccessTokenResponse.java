/*
 * Holds a token reply: Gson fills the access, refresh and type strings plus expires_in. Callers
 * read all four through getProperty, using the PROPERTY_ constants, which equal the JSON keys.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.recorder.pipeline.MediaUtils;

public class YoukuAccessTokenResponse extends TYoukuResponse<Void> {
	public static final String PROPERTY_access_token = "access_token";
	public static final String PROPERTY_expires_in = "expires_in";
	public static final String PROPERTY_refresh_token = "refresh_token";
	public static final String PROPERTY_token_type = "token_type";
	@Expose
	@SerializedName("access_token")
	private String accessToken;
	@Expose
	@SerializedName("refresh_token")
	private String refreshToken;
	@Expose
	@SerializedName("token_type")
	private String tokenType;
	/**
	 * expires is a primitive int, so a reply without expires_in gives 0 rather than null.
	 */
	@Expose
	@SerializedName("expires_in")
	private int expires;

	/**
	 * Only an unrecognised name yields defaultValue. A recognised name returns whatever
	 * the field holds, even when the token strings are null.
	 */
	@Override
	public <T> T getProperty(final String name, T defaultValue) {
		Object value = null;
		if (PROPERTY_access_token.equals(name)) {
			value = this.accessToken;
		} else if (PROPERTY_expires_in.equals(name)) {
			// The int is autoboxed to Integer, so callers must expect an Integer here; a Long
			// default would fail on assignment.
			value = this.expires;
		} else if (PROPERTY_refresh_token.equals(name)) {
			value = this.refreshToken;
		} else if (PROPERTY_token_type.equals(name)) {
			value = this.tokenType;
		} else {
			return defaultValue;
		}
		return (T) value;
	}
}
