/*
 * Carries the four values sent to cancel an upload. Gson writes each exposed field under its
 * snake_case key. The same four keys make up the commit request, so both calls can be filled from
 * the same token and server values.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ixrotor.android.kit.srs.domain.entity.ARequest;

public class YoukuCancelRequest extends ARequest {
	@Expose
	@SerializedName("access_token")
	private String accessToken;
	@Expose
	@SerializedName("client_id")
	private String clientId;
	@Expose
	@SerializedName("upload_server_ip")
	private String uploadServerIp;
	/**
	 * upload_token is the same key that YoukuCancelResponse reads back, so a caller can compare
	 * the value sent with the value returned.
	 */
	@Expose
	@SerializedName("upload_token")
	private String uploadToken;

	public String getAccessToken() {
		return this.accessToken;
	}

	public String getClientId() {
		return this.clientId;
	}

	public String getUploadServerIp() {
		return this.uploadServerIp;
	}
	public String getUploadToken() {
		return this.uploadToken;
	}
	/**
	 * Setters store the string as given; nothing here checks for null or empty values before the
	 * request is serialized.
	 */
	public void setAccessToken(final String accessToken) {
		this.accessToken = accessToken;
	}

	public void setClientId(final String clientId) {
		this.clientId = clientId;
	}

	public void setUploadServerIp(final String uploadServerIp) {
		this.uploadServerIp = uploadServerIp;
	}
	public void setUploadToken(final String uploadToken) {
		this.uploadToken = uploadToken;
	}
}
