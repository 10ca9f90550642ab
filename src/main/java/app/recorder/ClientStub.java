/*
 * Receives IScreenRecordClient binder calls and answers them from ScreenRecordManager. onTransact
 * checks the interface token and decodes the call code. It then either hands a copied
 * RecordMessage to the manager, or writes the current config or notification into the reply. The
 * config and notification come from the static ScreenRecordManager.mInstance, while messages go to
 * the manager given to the constructor.
 */
package app.recorder;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;

/**
 * Binder stub of the IScreenRecordClient interface, backed by the {@link ScreenRecordManager}.
 */
public final class ClientStub extends Binder implements ScreenRecordClient {
    public final ScreenRecordManager manager;

    public ClientStub(ScreenRecordManager manager) {
        this.manager = manager;
        // Registering under this descriptor lets queryLocalInterface in the same process return
        // this object, so callers there skip parcelling.
        this.attachInterface(this, "org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordClient");
    }

    public void sendMessage(RecordMessage recordMessage) {
        // The sender recycles its message after this call, so the manager gets its own copy, as a
        // call from another process gets one from the parcel.
        RecordMessage copy = RecordMessage.obtain();
        copy.what = recordMessage.what;
        copy.arg1 = recordMessage.arg1;
        copy.arg2 = recordMessage.arg2;
        copy.obj = recordMessage.obj;
        copy.text = recordMessage.text;
        // These fields are assigned as they are, so any object they hold is shared between the
        // copy and the original.
        copy.data = recordMessage.data;
        copy.sourceIndex = recordMessage.sourceIndex;
        copy.targetIndex = recordMessage.targetIndex;
        this.manager.sendMessage(copy);
    }

    public IBinder asBinder() {
        return this;
    }

    public Notification getNotification() {
        return ScreenRecordManager.mInstance.mNotification;
    }

    @Override
    public RecordConfig getConfig() {
        return ScreenRecordManager.mInstance.getRecordConfig();
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return onTransactInternal(code, data, reply, flags);
    }

    public final boolean onTransactInternal(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only codes in the call range carry the interface token; INTERFACE_TRANSACTION and other
        // system codes lie outside it and skip this check.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordClient");
        }
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordClient");
                return true;

            case SEND_MESSAGE:
                // The sender writes a presence int before the parcel, and nothing is written to
                // reply for this call.
                RecordMessage _arg0 = data.readInt() != 0 ? RecordMessage.CREATOR.createFromParcel(data) : null;
                this.sendMessage(_arg0);
                return true;

            case GET_CONFIG:
                RecordConfig recordConfig = this.getConfig();
                // The no-exception header goes before the presence int, so the reply reads header,
                // flag, then the config fields.
                reply.writeNoException();
                if (recordConfig != null) {
                    // A leading 1 marks a present value and 0 marks null.
                    reply.writeInt(0x0001);
                    recordConfig.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else reply.writeInt(0);
                return true;


            case GET_NOTIFICATION:
                Notification notification = this.getNotification();
                reply.writeNoException();
                if (notification != null) {
                    reply.writeInt(0x0001);
                    notification.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else reply.writeInt(0);
                return true;
        }
        // Other codes fall back to Binder's default handling, which returns false for codes it
        // does not know.
        return super.onTransact(code, data, reply, flags);
    }
}
