package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


/**
 * Reads the reply that opens one slice task: its id, byte offset, length, bytes transferred so far
 * and a finished flag, each read through getProperty by its PROPERTY_ constant.
 */
public class YoukuCreateSliceResponse extends TYoukuResponse<Void> {
	public static final String	PROPERTY_slice_task_id	= "slice_task_id";
	public static final String	PROPERTY_offset			= "offset";
	public static final String	PROPERTY_length			= "length";
	public static final String	PROPERTY_transferred	= "transferred";
	public static final String	PROPERTY_finished		= "finished";
	@Expose
	@SerializedName("finished")
	private boolean				finished;
	@Expose
	@SerializedName("length")
	private int					length;
	/**
	 * offset and transferred are long, so their boxed values are Long while slice_task_id and
	 * length are Integer.
	 */
	@Expose
	@SerializedName("offset")
	private long				offset;
	@Expose
	@SerializedName("slice_task_id")
	private int					sliceTaskId;
	@Expose
	@SerializedName("transferred")
	private long				transferred;

	/**
	 * A recognised name always returns the field, with a missing key read as 0 or false, never
	 * defaultValue. For example, getProperty("offset", 0) returns a Long, and assigning it to an
	 * Integer fails with ClassCastException.
	 */
	@Override
	public <T> T getProperty(String name, T defaultValue) {
		Object box = null;
		if (PROPERTY_slice_task_id.equals(name)) {
			box = sliceTaskId;
		} else if (PROPERTY_offset.equals(name)) {
			box = offset;
		} else if (PROPERTY_length.equals(name)) {
			box = length;
		} else if (PROPERTY_transferred.equals(name)) {
			box = transferred;
		} else if (PROPERTY_finished.equals(name)) {
			box = finished;
		} else {
			return defaultValue;
		}
		return (T) box;
	}
}
