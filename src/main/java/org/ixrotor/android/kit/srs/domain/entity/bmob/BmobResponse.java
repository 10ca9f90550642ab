package org.ixrotor.android.kit.srs.domain.entity.bmob;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ixrotor.android.kit.srs.domain.entity.AResponse;

/**
 * Response whose payload LD is read from the JSON "results" key. objectId and the timestamps stay
 * raw strings and are never parsed here.
 */
public class BmobResponse<LD> extends AResponse<BmobError, LD> {
	@Expose
	@SerializedName("createAt")
	private String createAt;
	@Expose
	@SerializedName("objectId")
	private String objectId;
	@Expose
	@SerializedName("updatedAt")
	private String updatedAt;

	/**
	 * An Integer rather than an int, so a reply without "code" leaves null, which can be told
	 * apart from an explicit 0.
	 */
	@Expose
	@SerializedName("code")
	private Integer code;
	@Expose
	@SerializedName("error")
	private String error;
	@Expose
	@SerializedName("results")
	private LD mData;

	/** get create report create time */
	public String getCreateAt() {
		return this.createAt;
	}

	/** get return object id */
	public String getObjectId() {
		return this.objectId;
	}

	/** get updated report last updated time */
	public String getUpdatedAt() {
		return this.updatedAt;
	}

	/** set return code */
	public void setCode(Integer code) {
		this.code = code;
	}

	/** set error that only string describe */
	public void setErrorString(String error) {
		this.error = error;
	}

	/** set create report create time */
	public void setCreateAt(final String createAt) {
		this.createAt = createAt;
	}

	/** set return object id */
	public void setObjectId(final String objectId) {
		this.objectId = objectId;
	}

	/** set updated report last updated time */
	public void setUpdatedAt(final String updatedAt) {
		this.updatedAt = updatedAt;
	}

	/** get error that only string describe */
	public String getErrorString() {
		return this.error;
	}

	@Override
	public int getCode() {
		return 0;
	}

	@Override
	public BmobError getError() {
		return null;
	}

	@Override
	public int getRealSize() {
		return 0;
	}

	@Override
	public int getTotalSize() {
		return 0;
	}

	@Override
	public int getPageNo() {
		return 0;
	}

	@Override
	public int getPageSize() {
		return 0;
	}

	/**
	 * Returns the parsed "results" payload as is. It is null when the reply had no "results" key.
	 */
	@Override
	public LD getListData() {
		return this.mData;
	}

	public <T> T getProperty(String name, T defaultValue) {
		return null;
	}
}
