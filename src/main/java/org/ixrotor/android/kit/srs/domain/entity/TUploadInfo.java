/*
 * Holds the state of one upload: file hashes, token and server, video id, hasUpload against total,
 * and a set of state flags. The ten data fields are marked for database columns and are written to
 * and read from a Parcel in one fixed order, so the constructor and writeToParcel must change
 * together. Flags are combined with addState, tested with isContainState and replaced with
 * setState, while copyValueFrom and copyValueTo move all ten fields between instances.
 */
package org.ixrotor.android.kit.srs.domain.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsabex.assistant.db.Column;
import com.melsabex.assistant.db.DbField;

import org.ixrotor.android.kit.srs.inter.NotConfuseInterface;

public class TUploadInfo implements Parcelable, NotConfuseInterface {

    /**
     * Each state is a distinct bit, so several can be held at once; for example, STATE_UPLOADING |
     * STATE_PAUSE is 0x48.
     */
    public static final int STATE_PREPARE = 0x01;   // 准备上传
    public static final int STATE_READY = 0x02;
    public static final int STATE_ON = 0x04;
    public static final int STATE_PAUSE = 0x08;   // 暂停
    public static final int STATE_ERROR = 0x10;   // 异常
    public static final int STATE_OK = 0x20;   // 正常完成
    public static final int STATE_UPLOADING = 0x40;   // 正在上传
    public static final int STATE_RELEASING = 0x80;   // 正在发布
    public static final int STATE_HANDLING = 0x100;   // 正在处理

    public static final int PLATFORM_YOUKU = 0x01;

    /**
     * One-byte array used only as the monitor for setState.
     */
    private byte[] lock = new byte[1];

    @DbField
    @Column(name = "md5")
    private String md5;

    @DbField
    @Column(name = "qmd5")
    private String qmd5;

    @DbField
    @Column(name = "upload_token")
    private String uploadToken;

    @DbField
    @Column(name = "upload_server")
    private String uploadServer;

    @DbField
    @Column(name = "video_id")
    private String videoId;

    @DbField
    @Column(name = "extra")
    private String extra;

    /**
     * Volatile so that getState, which takes no lock, sees the latest value written.
     */
    @DbField
    @Column(name = "state")
    private volatile int state;
    
    @DbField
    @Column(name = "platform")
    private int platform;

    @DbField
    @Column(name = "has_upload")
    private long hasUpload;

    @DbField
    @Column(name = "total")
    private long total;

    public TUploadInfo() {
        state = 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    public TUploadInfo(Parcel in) {
        md5 = in.readString();
        qmd5 = in.readString();
        uploadToken = in.readString();
        uploadServer = in.readString();
        videoId = in.readString();
        extra = in.readString();
        state = in.readInt();
        platform = in.readInt();
        hasUpload = in.readLong();
        total = in.readLong();
    }

    /**
     * ORs the flag in and keeps the bits already set, so adding the same flag twice changes
     * nothing.
     */
    public void addState(int s) {
        state |= s;
    }

    /**
     * Copies every persisted field but not the lock; a null source is ignored.
     */
    public void copyValueFrom(TUploadInfo upLoadInfo) {
        if (upLoadInfo == null) {
            return;
        }
        this.md5 = upLoadInfo.md5;
        this.qmd5 = upLoadInfo.qmd5;
        this.state = upLoadInfo.state;
        this.platform = upLoadInfo.platform;
        this.uploadToken = upLoadInfo.uploadToken;
        this.uploadServer = upLoadInfo.uploadServer;
        this.videoId = upLoadInfo.videoId;
        this.hasUpload = upLoadInfo.hasUpload;
        this.total = upLoadInfo.total;
        this.extra = upLoadInfo.extra;
    }

    public void copyValueTo(TUploadInfo upLoadInfo) {
        if (upLoadInfo == null) {
            return;
        }
        upLoadInfo.md5 = this.md5;
        upLoadInfo.qmd5 = this.qmd5;
        upLoadInfo.state = this.state;
        upLoadInfo.platform = this.platform;
        upLoadInfo.uploadToken = this.uploadToken;
        upLoadInfo.uploadServer = this.uploadServer;
        upLoadInfo.videoId = this.videoId;
        upLoadInfo.hasUpload = this.hasUpload;
        upLoadInfo.total = this.total;
        upLoadInfo.extra = this.extra;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    public String getExtra() {
        return extra;
    }

    public long getHasUpload() {
        return hasUpload;
    }

    public String getMd5() {
        return md5;
    }

    public int getPlatform() {
        return platform;
    }

    public String getQmd5() {
        return qmd5;
    }

    public int getState() {
        return state;
    }

    public long getTotal() {
        return total;
    }

    public String getUploadServer() {
        return uploadServer;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * True only if every bit of s is set; with state 0x0C, STATE_ON | STATE_PAUSE gives true, but
     * with state 0x04 it gives false, and s of 0 always gives true.
     */
    public boolean isContainState(int s) {
        return s == (state & s);
    }

    /**
     * Clears everything except qmd5, which only resetAll also clears.
     */
    public void reset() {
        md5 = null;
        uploadToken = null;
        uploadServer = null;
        videoId = null;
        extra = null;
        state = 0;
        platform = 0;
        hasUpload = 0;
        total = 0;
    }

    public void resetAll() {
        md5 = null;
        qmd5 = null;
        uploadToken = null;
        uploadServer = null;
        videoId = null;
        extra = null;
        state = 0;
        platform = 0;
        hasUpload = 0;
        total = 0;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setHasUpload(long hasUpload) {
        this.hasUpload = hasUpload;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setQmd5(String qmd5) {
        this.qmd5 = qmd5;
    }

    /**
     * Replaces all flags at once, where addState only adds bits.
     */
    public void setState(int s) {
        synchronized (lock) {
            state = s;
        }
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUploadServer(String uploadServer) {
        this.uploadServer = uploadServer;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(md5);
        dest.writeString(qmd5);
        dest.writeString(uploadToken);
        dest.writeString(uploadServer);
        dest.writeString(videoId);
        dest.writeString(extra);
        dest.writeInt(state);
        dest.writeInt(platform);
        dest.writeLong(hasUpload);
        dest.writeLong(total);
    }

    /**
     * Required by Parcelable to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<TUploadInfo> CREATOR = new Parcelable.Creator<TUploadInfo>() {
        @Override
        public TUploadInfo[] newArray(int size) {
            return new TUploadInfo[size];
        }

        @Override
        public TUploadInfo createFromParcel(Parcel in) {
            return new TUploadInfo(in);
        }
    };
    
}
