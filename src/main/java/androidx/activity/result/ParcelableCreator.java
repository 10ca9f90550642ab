/*
 * Rebuilds the app's Parcelable objects by kind: createFromParcel reads one object back field by
 * field and newArray gives a typed array of the same class. Any change to a writer's field order
 * must be matched here, since the parcel has no field names and a shift misreads every later
 * field.
 */
package androidx.activity.result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.recorder.RecordConfig;
import app.recorder.RecordMessage;
import app.recorder.RecordQuality;
import app.ui.state.CustomViewSavedState;

/**
 * The app's Parcelable creators, by kind. Each reads the fields in the order its class's
 * writeToParcel writes them: 18 ShareParams, 22 CustomViewSavedState, 23 RecordMessage, 24 RecordConfig.
 */
@SuppressWarnings({"rawtypes"})
public final class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        switch (kind) {
            case 18: {
                // in ShareParams.writeToParcel's order
                app.share.ShareParams params = new app.share.ShareParams(0);
                ClassLoader loader = app.share.ShareParams.class.getClassLoader();
                params.title = in.readString();
                params.text = in.readString();
                params.url = in.readString();
                params.imagePath = in.readString();
                params.thumb = in.readParcelable(loader);
                params.tag = in.readString();
                params.mimeType = in.readString();
                params.extras = in.readBundle(loader);
                if (in.readInt() != 0) {
                    // A presence flag precedes the name; the name's index in SHARE_PLATFORMS plus
                    // one restores the number, so "IMAGE" gives 1 + 1 = 2 and an unknown name
                    // gives -1 + 1 = 0. A zero flag leaves the constructor's value.
                    params.platform = java.util.Arrays.asList(android.support.v4.media.StringHelpers.SHARE_PLATFORMS).indexOf(in.readString()) + 1;
                }
                if (in.readInt() != 0) {
                    // Same scheme for the content type: "URL" sits at index 1 and becomes 2.
                    params.contentType = java.util.Arrays.asList(android.support.v4.media.StringHelpers.SHARE_CONTENT_TYPES).indexOf(in.readString()) + 1;
                }
                // The tag byte says how media was written: 1 a file descriptor, of which only the
                // inner FileDescriptor is kept, 2 a Serializable, 3 a Parcelable; any other value
                // leaves media unset.
                switch (in.readByte()) {
                    case 1:
                        params.media = in.readFileDescriptor().getFileDescriptor();
                        break;
                    case 2:
                        params.media = in.readSerializable();
                        break;
                    case 3:
                        params.media = in.readParcelable(loader);
                        break;
                    default:
                        break;
                }
                return params;
            }
            case 22: {
                // The parcel goes to the constructor first, so anything it reads precedes the
                // fields below in the stream.
                CustomViewSavedState state = new CustomViewSavedState(in);
                state.offsetX = in.readFloat();
                state.offsetY = in.readFloat();
                state.enabled = in.readByte() != 0;
                state.scaleFactor = in.readFloat();
                state.widthValue = in.readInt();
                state.heightValue = in.readInt();
                state.paddingLeft = in.readInt();
                state.paddingTop = in.readInt();
                state.selectedIndex = in.readInt();
                state.visible = in.readByte() != 0;
                state.locked = in.readByte() != 0;
                return state;
            }
            case 23: {
                RecordMessage message = RecordMessage.obtain();
                message.what = in.readInt();
                message.arg1 = in.readInt();
                message.arg2 = in.readInt();
                message.text = in.readString();
                // The marker picks the type of obj: 1 a string, 2 a Parcelable; any other value
                // leaves obj as obtained.
                int marker = in.readInt();
                if (marker == 1) {
                    message.obj = in.readString();
                } else if (marker == 2) {
                    message.obj = in.readParcelable(RecordMessage.class.getClassLoader());
                }
                message.data = in.readBundle(RecordMessage.class.getClassLoader());
                message.sourceIndex = in.readInt();
                message.targetIndex = in.readInt();
                return message;
            }
            case 24: {
                RecordConfig config = new RecordConfig(0);
                // Quality travels as an enum ordinal, so the RecordQuality order must stay stable;
                // an index past the end throws.
                config.quality = RecordQuality.values()[in.readInt()];
                config.label = in.readString();
                config.directory = in.readString();
                config.fileName = in.readString();
                config.frameRate = in.readInt();
                config.audioSource = in.readInt();
                // Booleans for this kind are ints, unlike the bytes used for kind 22.
                config.audioEnabled = in.readInt() != 0;
                config.height = in.readInt();
                config.width = in.readInt();
                // A nonzero int flags that an Intent follows; with zero the field keeps the
                // constructor's value.
                if (in.readInt() != 0) {
                    config.projectionIntent = in.readParcelable(Intent.class.getClassLoader());
                }
                config.orientation = in.readInt();
                return config;
            }
            default:
                throw new IllegalArgumentException("no creator of kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // Must list the same kinds as createFromParcel so arrays and objects agree.
        switch (kind) {
            case 18:
                return new app.share.ShareParams[size];
            case 22:
                return new CustomViewSavedState[size];
            case 23:
                return new RecordMessage[size];
            case 24:
                return new RecordConfig[size];
            default:
                throw new IllegalArgumentException("no creator of kind " + kind);
        }
    }
}
