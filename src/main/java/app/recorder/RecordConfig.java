/*
 * Holds the settings for one screen recording and flattens them into a Parcel for the recording
 * service. detectQuality maps the current screen size to a quality tier, and
 * ScreenRecorder.prepareConfig later turns that tier into width, height and bit rate. The CREATOR
 * is a shared creator built with code 24, and its read side must take fields in the same order
 * writeToParcel writes them.
 */
package app.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.display.ScreenMetrics;

public final class RecordConfig implements Parcelable
{
	public static final android.os.Parcelable.Creator<RecordConfig> CREATOR = new androidx.activity.result.ParcelableCreator(24);
	public int frameRate;
	public String label;
	public String fileName;
	public int bitRate;
	public int width;
	public int height;
	public int audioSource;
	public int orientation;
	public String directory;
	public Intent projectionIntent;
	public RecordQuality quality;
	public boolean audioEnabled;
	
	
	public RecordConfig(){
		// audioSource starts at 1, and every other field keeps its Java default.
		audioSource = 1;
	}

	public static RecordQuality detectQuality(final Context context){
		int w = ScreenMetrics.of(context).width;
		int h = ScreenMetrics.of(context).height;
		RecordQuality result;
		// A tier is chosen only when both sides are below its limits. A 720x1920 screen is XHIGH
		// because its height is not below 1920. A 700x1280 screen is HIGH because 1280 is not
		// below 1280.
		if (w < 1080 && h < 1920) {
			if (w < 720 && h < 1280) {
				if (w < 480 && h < 800) {
					result = RecordQuality.FLOW;
				}
				else
					result = RecordQuality.STANDARD;
			}
			else
				result = RecordQuality.HIGH;
		}
		else
			result = RecordQuality.XHIGH;
		return result;            
	}
	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags)
	{
		// quality must be set before writing, because ordinal() dereferences it. Note that height
		// is written before width.
		parcel.writeInt(quality.ordinal());
		parcel.writeString(label);
		parcel.writeString(directory);
		parcel.writeString(fileName);
		parcel.writeInt(frameRate);
		parcel.writeInt(audioSource);
		parcel.writeInt(audioEnabled?1:0);
		parcel.writeInt(height);
		parcel.writeInt(width);
		// A 1/0 marker comes before the optional intent, so the reader knows whether an intent
		// follows.
		if (projectionIntent!=null) {
			parcel.writeInt(1);
			parcel.writeParcelable(projectionIntent,flags);
		}
		else{
			parcel.writeInt(0);
		}
		parcel.writeInt(orientation);
	}

	/** Leaves every field at its default, audioSource included. */
	public RecordConfig(int unused){
	}
}
