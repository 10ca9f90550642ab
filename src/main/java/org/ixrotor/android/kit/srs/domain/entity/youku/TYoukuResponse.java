/*
 * Base for the upload service replies. Gson fills only the error object, which getError returns,
 * while getCode, the paging getters and getListData give 0 or null. Subclasses add their own
 * fields and override getProperty, whose base version returns null.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ixrotor.android.kit.srs.domain.entity.AResponse;

public class TYoukuResponse<LD> extends AResponse<YoukuError, LD> {
	public static final String PROPERTY_error = "error";
	@Expose
	@SerializedName("error")
	private YoukuError error;

	@Override
	public int getCode() {
		return 0;
	}

	@Override
	public YoukuError getError() {
		return this.error;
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

	@Override
	public LD getListData() {
		return null;
	}

	public <T> T getProperty(String name, T defaultValue) {
		return null;
	}

}
