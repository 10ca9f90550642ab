/*
 * Carries the content of one share request (text, title, URL, image path or thumbnail, MIME type,
 * media object, platform and content type codes, extras) and makes it Parcelable so it can cross
 * component boundaries in a Parcel.
 */
package app.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileDescriptor;
import java.io.Serializable;

public final class ShareParams implements Parcelable {
    public String text;
    public String title;
    public String url;
    public String imagePath;
    public Bitmap thumb;
    public String mimeType;
    public String tag;
    public int platform;
    public int contentType;
    public Object media;
    public Bundle extras;

    /**
     * Reading back is done by this creator, which has to read the fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<ShareParams> CREATOR = new androidx.activity.result.ParcelableCreator(18);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Title is written before text, the reverse of the field declarations; the reader must
        // follow this order.
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(url);
        dest.writeString(imagePath);
        dest.writeParcelable(thumb, flags);
        dest.writeString(tag);
        dest.writeString(mimeType);
        dest.writeBundle(extras);

        // A zero code is written as a lone 0 flag; any other code as a 1 flag followed by its name
        // string from StringHelpers.
        if (platform == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(android.support.v4.media.StringHelpers.platformName(platform));
        }

        if (contentType == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(android.support.v4.media.StringHelpers.contentTypeName(contentType));
        }

        // Media is tagged by kind, checked in this order, so an object that is both Serializable
        // and Parcelable goes out as Serializable; other kinds get tag 4 and the object itself is
        // not written.
        if (media == null) {
            dest.writeByte((byte) 0);
        } else if (FileDescriptor.class.isInstance(media)) {
            dest.writeByte((byte) 1);
            dest.writeFileDescriptor((FileDescriptor) media);
        } else if (Serializable.class.isInstance(media)) {
            dest.writeByte((byte) 2);
            dest.writeSerializable((Serializable) media);
        } else if (Parcelable.class.isInstance(media)) {
            dest.writeByte((byte) 3);
            dest.writeParcelable((Parcelable) media, 0);
        } else {
            dest.writeByte((byte) 4);
        }
    }

    /**
     * Starts with an empty Bundle; ShareParams(int) leaves extras null, which makes
     * WeChatShareTarget.share give up and IntentShareTarget skip putExtras.
     */
    public ShareParams() {
        extras = new Bundle();
    }

    public ShareParams(int unused) {
    }
}
