/*
 * Reads a commit reply; getProperty returns video_id, possibly null, for that name and
 * defaultValue for any other.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


public class YoukuCommitResponse extends TYoukuResponse<Void> {
	public static final String PROPERTY_video_id = "video_id";
	@Expose
	@SerializedName("video_id")
	private String videoId;

	@Override
	public <T> T getProperty(String name, T defaultValue) {
		if (PROPERTY_video_id.equals(name)) {
			return (T) videoId;
		}
		return defaultValue;
	}
}
