/*
 * Describes a requested recording and can be passed in a Parcel. resolveQuality picks one of four
 * quality tiers from the screen size. applyQuality turns the chosen tier into a fixed width,
 * height and bitrate, stored in package-private fields that AScreenRecord.prepareConfig reads.
 * Only quality, label, outputDir, fileName, dpi and audioEnabled are parceled. Width, height and
 * bitRate are not, so they are 0 after unparceling until applyQuality runs.
 */
package com.melsabex.assistant.screenrecord.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.display.ScreenMetrics;

public class RecordConfig implements Parcelable {
    public static final Creator<RecordConfig> CREATOR = new Creator<RecordConfig>() {
        @Override
        public RecordConfig createFromParcel(Parcel source) {
            return fromParcelData(source);
        }

        public RecordConfig fromParcelData(Parcel source) {
            return new RecordConfig(source);
        }

        @Override
        public RecordConfig[] newArray(int size) {
            return newArrayOf(size);
        }

        public RecordConfig[] newArrayOf(int size) {
            return new RecordConfig[size];
        }
    };
    int width;
    int height;
    int bitRate;
    public boolean audioEnabled;
    public Quality quality;
    public String label;
    public String outputDir;
    public String fileName;
    public int dpi;

    /**
     * Audio is on by default. quality stays null, which applyQuality treats like the lowest tier.
     */
    public RecordConfig() {
        audioEnabled = true;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them, so a change on one side needs
     * the same change on the other.
     */
    private RecordConfig(Parcel src) {
        // Quality travels as its ordinal (-1 for none), so reordering the enum changes the meaning
        // of parceled values.
        int ordinal = src.readInt();
        quality = ordinal < 0 ? null : Quality.values()[ordinal];
        label = src.readString();
        outputDir = src.readString();
        fileName = src.readString();
        dpi = src.readInt();
        audioEnabled = src.readInt() == 1;
    }

    public static Quality resolveQuality(Context ctx) {
        int width = ScreenMetrics.of(ctx).width;
        int height = ScreenMetrics.of(ctx).height;

        // Either side alone selects a tier, checked from the highest down. A 720x1920 screen is
        // XHIGH because its height reaches 1920, and a 600x1000 screen is STANDARD.
        if (width >= 1080 || height >= 1920) {
            return Quality.XHIGH;
        } else if (width >= 720 || height >= 1280) {
            return Quality.HIGH;
        } else if (width >= 480 || height >= 800) {
            return Quality.STANDARD;
        }
        return Quality.FLOW;
    }

    void applyQuality() {
        if (Quality.XHIGH == quality) {
            this.width = 1080;
            this.height = 1920;
            this.bitRate = 4000000;
        } else if (Quality.HIGH == quality) {
            this.width = 720;
            this.height = 1280;
            this.bitRate = 2000000;
        } else if (Quality.STANDARD == quality) {
            this.width = 480;
            this.height = 800;
            this.bitRate = 1200000;
        } else {
            this.width = 320;
            this.height = 640;
            this.bitRate = 1000000;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for no quality and is decoded by the parceling constructor.
        dest.writeInt(quality == null ? -1 : quality.ordinal());
        dest.writeString(label);
        dest.writeString(outputDir);
        dest.writeString(fileName);
        dest.writeInt(dpi);
        dest.writeInt(audioEnabled ? 1 : 0);
    }

    public enum Quality {
        FLOW,
        STANDARD,
        HIGH,
        XHIGH
    }
}
