/*
 * Describes a notice loaded by Gson and limits how often it is shown each day. isShow first swaps
 * in the description for the app's channel from desMap. It then reads a stored "time|count" record
 * kept under toString(), starts a fresh record when the stored time falls on another day, and
 * hides the notice once today's count has reached dayShowCount. persist adds one to the count, so
 * a caller shows the notice only when isShow is true and calls persist after showing it.
 */
package org.ixrotor.android.kit.srs.domain.others;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Map;

import org.ixrotor.common.util.ParseUtils;
import org.ixrotor.android.kit.srs.app.App;
import org.ixrotor.android.kit.srs.config.SettingsPrefs;
import org.ixrotor.android.kit.srs.inter.NotConfuseInterface;

public class Notification implements NotConfuseInterface{
	public static final int ID_ZHIFUBAO_HONGBAO = 1;
	@SerializedName("id")
	@Expose
	private int id;
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("msg")
	@Expose
	private String message;
	@SerializedName("des")
	@Expose
	private String des;
	@SerializedName("day_show_count")
	@Expose
	private int dayShowCount = -1;
	@SerializedName("type")
	@Expose
	private int showType;
	@Expose
	@SerializedName("des2")
	private Map<String,String> desMap;

	/**
	 * Besides answering, this overwrites des with the entry for the current channel when desMap
	 * has one.
	 */
	public boolean isShow() {
		String key = String.valueOf(App.getInstance().getChannel());
		if (desMap != null && desMap.containsKey(key)) {
			des = desMap.get(key);
		}

		String data = SettingsPrefs.getString(toString(), "", true);
		if (!TextUtils.isEmpty(data)) {
			String[] array = data.split("\\|");
			if (array != null && array.length >= 2) {
				int count = ParseUtils.parseInt(array[1], 0);
				Calendar prevCalendar = Calendar.getInstance();
				prevCalendar.setTimeInMillis((long) ParseUtils.parseLong(array[0], 0L));
				int dayOfYear = prevCalendar.get(Calendar.DAY_OF_YEAR);
				int year = prevCalendar.get(Calendar.YEAR);

				Calendar cal = Calendar.getInstance();
				// On a new day or year the record is reset to now|0. The check below still
				// compares the old date, so on that call the notice is shown.
				if (dayOfYear != cal.get(Calendar.DAY_OF_YEAR) || year != cal.get(Calendar.YEAR)) {
					SettingsPrefs.put(toString(), System.currentTimeMillis() + "|0");
				}

				// Example: with dayShowCount 3 and a record from today holding count 2, 2 < 3, so
				// the notice is shown; after persist the count is 3, and the next call returns
				// false.
				if (dayOfYear == cal.get(Calendar.DAY_OF_YEAR) && year == cal.get(Calendar.YEAR) && count >= getDayShowCount()
						&& getDayShowCount() >= 0) {
					return false;
				}
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Keeps the stored time and increments the count, so "T|2" becomes "T|3". A missing or
	 * malformed record starts again at now|1.
	 */
	public void persist() {
		String data = SettingsPrefs.getString(toString(), "", true);
		if (!TextUtils.isEmpty(data)) {
			String[] array = data.split("\\|");
			if (array != null && array.length >= 2) {
				int count = ParseUtils.parseInt(array[1], 0);
				SettingsPrefs.put(toString(), array[0] + "|" + (count + 1));
			} else {
				SettingsPrefs.put(toString(), System.currentTimeMillis() + "|1");
			}
		} else {
			SettingsPrefs.put(toString(), System.currentTimeMillis() + "|1");
		}
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setDayShowCount(int dayShowCount) {
		this.dayShowCount = dayShowCount;
	}

	public int getDayShowCount() {
		return dayShowCount;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public int getShowType() {
		return showType;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDes() {
		return des;
	}

	/**
	 * Used as the preferences key for the show-count record; changing this text loses the counts
	 * already stored.
	 */
	@Override
	public String toString() {
		return "msg:" + id;
	}
}
