/*
 * Maps a paged list reply onto the AResponse contract. Gson fills the exposed fields from their
 * JSON keys, and the getters return total, pageNo, pagesize and the video list as read. getCode is
 * always 0 and getError always null. Three extra fields can be reached only by string name through
 * getProperty, and setProperty lets callers overwrite two of them after parsing.
 */
package org.ixrotor.android.kit.srs.domain.entity.iqiyi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.ixrotor.common.util.MediaUtils;
import org.ixrotor.android.kit.srs.domain.entity.AError;
import org.ixrotor.android.kit.srs.domain.entity.AResponse;

public class IqiyiListData extends AResponse<AError, List<IqiyiResVideoData>> {
	/**
	 * The property names equal the JSON keys, so one string serves both the Gson mapping and
	 * getProperty lookups.
	 */
	public static final String	PROPERTY_categoryId	= "categoryId";
	public static final String	PROPERTY_code		= "code";
	public static final String	PROPERTY_foundNum	= "foundNum";
	@Expose
	@SerializedName("code")
	private String				code;
	@Expose
	@SerializedName("total")
	private int					total;
	@Expose
	@SerializedName("pageNo")
	private int					pageNo;
	@Expose
	@SerializedName("pagesize")
	private int					pageSize;
	@Expose
	@SerializedName("categoryId")
	private Integer				categoryId;
	@Expose
	@SerializedName("foundNum")
	private Integer				foundNum;

	@Expose
	@SerializedName("data")
	private List<IqiyiResVideoData> data;

	/** set video information data */
	public void setData(final List<IqiyiResVideoData> data) {
		this.data = data;
	}

	@Override
	public int getCode() {
		return 0;
	}

	@Override
	public AError getError() {
		return null;
	}

	@Override
	public int getRealSize() {
		// foundNum is a nullable Integer, so a reply without that key reports a real size of 0
		// instead of failing on unboxing.
		return this.foundNum == null ? 0 : this.foundNum;
	}

	@Override
	public int getTotalSize() {
		return this.total;
	}

	@Override
	public int getPageNo() {
		return this.pageNo;
	}

	@Override
	public int getPageSize() {
		return this.pageSize;
	}

	@Override
	public List<IqiyiResVideoData> getListData() {
		return this.data;
	}

	/**
	 * Only categoryId, code and foundNum are recognised, each value passing through
	 * MediaUtils.box; an unknown name or a null field yields defaultValue.
	 */
	public <T> T getProperty(final String name, T defaultValue) {
		Object value = null;
		if (PROPERTY_categoryId.equals(name)) {
			value = MediaUtils.box(this.categoryId);
		} else if (PROPERTY_code.equals(name)) {
			value = MediaUtils.box(this.code);
		} else if (PROPERTY_foundNum.equals(name)) {
			value = MediaUtils.box(this.foundNum);
		}
		// The cast is unchecked, so asking for code with an Integer default returns a String and
		// fails only where the caller assigns it.
		return value == null ? defaultValue : (T) value;
	}

	/**
	 * Only categoryId and foundNum can be written; code and any other name are ignored, and a
	 * value that is not an Integer throws ClassCastException.
	 */
	@Override
	public <T> void setProperty(String name, T value) {
		if (PROPERTY_categoryId.equals(name)) {
			this.categoryId = (Integer) value;
		} else if (PROPERTY_foundNum.equals(name)) {
			this.foundNum = (Integer) value;
		}
	}
}
