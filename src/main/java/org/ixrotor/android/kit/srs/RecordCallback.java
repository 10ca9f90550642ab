package org.ixrotor.android.kit.srs;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A client of the record service: gets its statuses (what 1 started, 2 stopped, 3 tick, -1 error)
 * with the message and argument that go with them.
 */
public interface RecordCallback extends IInterface {
    void onStatus(int what, String message, int arg) throws RemoteException;
}
