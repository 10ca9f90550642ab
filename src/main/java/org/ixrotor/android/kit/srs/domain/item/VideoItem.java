/*
 * Describes one recorded video as a list item that can be sent between Android components as a
 * Parcelable. path drives the detected format, and format drives getViewType. uri is the item's
 * identity for equals and hashCode, and it is also the source for getDirectory. The remaining
 * fields hold metadata, a bit set of flags and an upload-info object that the item owns and
 * changes in place. writeToParcel and the private Parcel constructor must stay in step field by
 * field, and onlineMedia is not carried across a Parcel.
 */
package org.ixrotor.android.kit.srs.domain.item;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melsabex.assistant.dadapter.common.DataItem;

import java.io.File;

import app.recorder.pipeline.MediaUtils;
import org.ixrotor.android.kit.srs.domain.entity.TOnlineMedia;
import org.ixrotor.android.kit.srs.domain.entity.TUploadInfo;

public class VideoItem extends DataItem implements Parcelable {

    /**
     * Android rebuilds items through this; createFromParcel hands the Parcel to the private
     * constructor, which reads fields in writeToParcel's order.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    private long duration;
    private long timestamp;
    /**
     * Set only by detectFormat from path's suffix; null whenever path has no .mp4 or .gif ending.
     */
    private VideoFormat format;
    private String mimeType;
    private long fileSize;
    private long encodedSize;
    private String path;

    public String getUri() {
        return uri;
    }

    /**
     * equals, hashCode and getDirectory all read this rather than path.
     */
    private String uri;

    private String title;

    /**
     * Bit set read by hasFlag; it starts with bit 2 set, and copyUploadInfo may add bit 1.
     */
    private int flags = 2;

    /**
     * Final and owned by the item: copyUploadInfo writes into this object instead of replacing it,
     * so a reference taken from getUploadInfo keeps seeing later changes.
     */
    private final TUploadInfo uploadInfo;

    /**
     * Not written to a Parcel, so an item rebuilt from one has this null.
     */
    private TOnlineMedia onlineMedia;

    /**
     * path stays null here, so format is null and getViewType falls back to the inherited
     * viewType.
     */
    public VideoItem(String uri) {
        this.uri = uri;
        uploadInfo = new TUploadInfo();
    }

    public VideoItem() {
        this(new TUploadInfo());
    }

    public VideoItem(TUploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are read back in exactly this order by the Parcel constructor, so adding,
        // removing or reordering one here needs the same change there. format is not written (the
        // Parcel constructor derives it from path) and neither is onlineMedia.
        out.writeString(path);
        out.writeString(uri);
        out.writeString(title);
        out.writeString(mimeType);
        out.writeLong(fileSize);
        out.writeLong(timestamp);
        out.writeLong(encodedSize);
        out.writeLong(duration);
        out.writeInt(this.flags);

        // Here flags is the method's Parcelable write flag, which shadows the field, and it is
        // passed on to uploadInfo; TUploadInfo(Parcel) is read last and must consume exactly what
        // this writes.
        this.uploadInfo.writeToParcel(out, flags);
    }


    public void setUri(String uri) {
        this.uri = uri;
    }

    private VideoItem(Parcel in) {
        path = in.readString();
        // format is derived again from path because writeToParcel never writes it.
        detectFormat(path);
        uri = in.readString();
        title = in.readString();
        mimeType = in.readString();
        fileSize = in.readLong();
        timestamp = in.readLong();
        encodedSize = in.readLong();
        duration = in.readLong();
        this.flags = in.readInt();

        this.uploadInfo = new TUploadInfo(in);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        detectFormat(path);
    }

    /**
     * Takes the text from the last dot and compares it ignoring case: "clip.MP4" gives MP4,
     * "a.gif" gives GIF, and "a.mov", "noext" or an empty path give null.
     */
    private void detectFormat(String path) {
        VideoFormat format = null;
        if (!TextUtils.isEmpty(path)) {
            int i = path.lastIndexOf(".");
            if (-1 != i) {
                String suffix = path.substring(i);
                if (".mp4".equalsIgnoreCase(suffix)) {
                    format = VideoFormat.MP4;
                } else if (".gif".equalsIgnoreCase(suffix)) {
                    format = VideoFormat.GIF;
                }
            }
        }

        this.format = format;
    }

    /**
     * Drops only the text from the last dot onward and keeps the directory: "/v/a.mp4" gives
     * "/v/a". With no dot, or a null or empty path, path is returned as is.
     */
    public String getNameWithoutExtension() {
        String result = path;
        if (!TextUtils.isEmpty(path)) {
            int i = path.lastIndexOf(".");
            if (-1 != i) {
                result = path.substring(0, i);
            }
        }
        return result;
    }

    /**
     * For "/v/a.mp4", i is 3, so the result is "mp4", or ".mp4" when startDot is set. With no dot,
     * or a dot as the last character when startDot is false, the result is the default mp4 text. A
     * null or empty path is returned unchanged.
     */
    public String getExtension(boolean startDot) {
        String result = path;
        if (!TextUtils.isEmpty(path)) {
            int i = path.lastIndexOf(".");
            int start = startDot ? i : i + 1;
            if (-1 != i && start < path.length()) {
                result = path.substring(start);
            } else {
                result = startDot ? ".mp4" : "mp4";
            }
        }
        return result;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void addFlag(int flag) {
        this.flags |= flag;
    }

    /**
     * True only if every bit of flag is set: with flags 2, hasFlag(2) is true but hasFlag(3) is
     * false, since 2 & 3 is 2. hasFlag(0) is always true.
     */
    public boolean hasFlag(int flag) {
        int v = this.flags & flag;
        return flag == v;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getDateText() {
        return MediaUtils.formatDate(timestamp, "yyyy-MM-dd HH:mm:ss");
    }

    public String getDurationText() {
        return MediaUtils.formatDuration(duration);
    }

    /**
     * Stored in uploadInfo, so it travels through a Parcel along with it.
     */
    public String getQmd5() {
        return uploadInfo.getQmd5();
    }

    public void setQmd5(String qmd5) {
        uploadInfo.setQmd5(qmd5);
    }

    public void setOnlineMedia(TOnlineMedia media) {
        this.onlineMedia = media;
    }

    public TOnlineMedia getOnlineMedia() {
        return onlineMedia;
    }

    /**
     * GIF and MP4 map to their enum ordinals, 1 and 0, and only a null format uses the inherited
     * viewType. Reordering VideoFormat changes these values.
     */
    public int getViewType() {
        return format == null ? viewType : format.ordinal();
    }

    /**
     * Kept in line with equals: the same uri gives the same hash. With no uri it uses the
     * inherited hashCode, just as equals uses the inherited equals.
     */
    @Override
    public int hashCode() {
        int result;
        if (uri != null) {
            result = uri.hashCode();
        } else {
            result = super.hashCode();
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (null != obj && obj instanceof VideoItem) {
            VideoItem item = (VideoItem) obj;
            // Items compare by uri alone, as hashCode does, so two items with different paths but
            // the same uri are equal; with no uri an item equals only itself.
            result = uri != null ? uri.equals(item.uri) : super.equals(obj);
        } else {
            result = super.equals(obj);
        }

        return result;
    }

    /**
     * A state of 0 leaves the flags as they are, and any other state sets bit 1; nothing here ever
     * clears bit 1.
     */
    public void copyUploadInfo(TUploadInfo uploadInfo) {
        this.uploadInfo.copyValueFrom(uploadInfo);
        if (uploadInfo.getState() != 0) {
            addFlag(1);
        }
    }

    public TUploadInfo getUploadInfo() {
        return uploadInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum VideoFormat {MP4, GIF}

    /**********************************************************
     ********************  Utils Methods  *********************
     **********************************************************/

    /**
     * <pre>
     *  for example:
     *    path = "/storage/emulated/legacy/screenrecords/2015-12-13_11_30_15.mp4"
     *    return "/storage/emulated/legacy/screenrecords"
     * </pre>
     */
    public String getDirectory() {
        String result = getUriPath();
        if (!TextUtils.isEmpty(result)) {
            int i = result.lastIndexOf(File.separatorChar);
            if (-1 != i) {
                result = result.substring(0, i);
            }
        }
        return result;
    }

    public String getUriPath() {
        // Depends on uri being set, as getDirectory does through it.
        return Uri.parse(uri).getPath();
    }
}
