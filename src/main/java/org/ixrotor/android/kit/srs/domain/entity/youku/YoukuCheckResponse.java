/*
 * Reads an upload status reply with percentages, a finished flag, a status code and the server
 * address. Every field is exposed only through getProperty, keyed by the PROPERTY_ constants,
 * which equal the JSON keys.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


public class YoukuCheckResponse extends TYoukuResponse<Void> {
	public static final String	PROPERTY_confirmed_percent	= "confirmed_percent";
	public static final String	PROPERTY_empty_tasks		= "empty_tasks";
	public static final String	PROPERTY_finished			= "finished";
	public static final String	PROPERTY_status				= "status";
	public static final String	PROPERTY_transferred_percent= "transferred_percent";
	public static final String	PROPERTY_upload_server_ip	= "upload_server_ip";
	@Expose
	@SerializedName("confirmed_percent")
	private int	confirmedPercent;
	@Expose
	@SerializedName("empty_tasks")
	private int	emptyTasks;
	/**
	 * finished is a primitive boolean, so a missing key reads as false, not null.
	 */
	@Expose
	@SerializedName("finished")
	private boolean	finished;
	@Expose
	@SerializedName("status")
	private int	status;
	@Expose
	@SerializedName("transferred_percent")
	private int	transferredPercent;
	@Expose
	@SerializedName("upload_server_ip")
	private String	uploadServerIp;

	/**
	 * Primitive fields are autoboxed to Integer or Boolean, and a recognised name never falls back
	 * to defaultValue. For example, getProperty("status", -1) on a reply without status returns 0,
	 * not -1. Only upload_server_ip can come back null.
	 */
	@Override
	public <T> T getProperty(String name, T defaultValue) {
		Object box = null;
		if (PROPERTY_status.equals(name)) {
			box = status;
		} else if (PROPERTY_transferred_percent.equals(name)) {
			box = transferredPercent;
		} else if (PROPERTY_confirmed_percent.equals(name)) {
			box = confirmedPercent;
		} else if (PROPERTY_empty_tasks.equals(name)) {
			box = emptyTasks;
		} else if (PROPERTY_upload_server_ip.equals(name)) {
			box = uploadServerIp;
		} else if (PROPERTY_finished.equals(name)) {
			box = finished;
		} else {
			return defaultValue;
		}
		return (T) box;
	}
}
