/*
 * Describes a file to be registered for slice upload. The four exposed fields go into the request
 * JSON, and the four unannotated ones hold local file details, such as the path and two digests,
 * plus the upload host.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ixrotor.android.kit.srs.domain.entity.ARequest;

public class YoukuCreateFileRequest extends ARequest {
	@Expose
	@SerializedName("ext")
	private String	ext;
	/**
	 * fileSize is a primitive long, so an unset size is sent as 0 rather than omitted.
	 */
	@Expose
	@SerializedName("file_size")
	private long	fileSize;
	@Expose
	@SerializedName("upload_token")
	private String	uploadToken;
	/**
	 * sliceLength starts at 2048, so that value is sent unless setSliceLength replaces it.
	 */
	@Expose
	@SerializedName("slice_length")
	private int		sliceLength	= 2048;
	private String	filePath;
	private String	md5;
	private String	qmd5;
	private String	uploadServerHost;

	public String getExt() {
		return this.ext;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public long getFileSize() {
		return this.fileSize;
	}

	public String getMd5() {
		return this.md5;
	}

	public String getQmd5() {
		return this.qmd5;
	}

	public int getSliceLength() {
		return this.sliceLength;
	}

	public String getUploadServerHost() {
		return this.uploadServerHost;
	}

	public String getUploadToken() {
		return this.uploadToken;
	}

	public void setExt(final String ext) {
		this.ext = ext;
	}

	public void setFilePath(final String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(final long fileSize) {
		this.fileSize = fileSize;
	}

	public void setMd5(final String md5) {
		this.md5 = md5;
	}

	public void setQmd5(final String qmd5) {
		this.qmd5 = qmd5;
	}

	public void setSliceLength(final int sliceLength) {
		this.sliceLength = sliceLength;
	}

	public void setUploadServerHost(final String uploadServerHost) {
		this.uploadServerHost = uploadServerHost;
	}

	public void setUploadToken(final String uploadToken) {
		this.uploadToken = uploadToken;
	}
}
