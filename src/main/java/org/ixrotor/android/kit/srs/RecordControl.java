package org.ixrotor.android.kit.srs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The record service's binder interface: its recording state, the float window, and the list of
 * status callbacks. RecordControlStub is the service side, used in the service's process.
 */
public interface RecordControl extends IInterface {
    boolean isRecording() throws RemoteException;

    boolean register(RecordCallback callback) throws RemoteException;

    boolean unregister(RecordCallback callback) throws RemoteException;

    boolean isFloatWindowShown() throws RemoteException;

    void onRecordEvent(int cmd, long a, boolean b, float c, double d, String e) throws RemoteException;

    abstract class RecordControlStub extends Binder implements RecordControl {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
