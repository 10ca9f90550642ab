/*
 * Client-side binder proxy that marshals ScreenRecordClient calls onto remote. sendMessage is
 * one-way. getNotification and getConfig block for a reply, rethrow any remote exception through
 * readException, and then read a presence flag before unparceling the result. Each call writes the
 * interface token first.
 */
package app.recorder;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ScreenRecordClientProxy implements ScreenRecordClient
{
	/**
	 * Must be assigned before any call, since every method transacts on it.
	 */
	public IBinder remote;

	@Override
	public final IBinder asBinder()
	{
		return remote;
	}

	@Override
	public final void sendMessage(RecordMessage msg) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordClient");
			// A 1/0 marker tells the receiver whether a message body follows; a null message sends
			// only the 0.
			if ((msg!=null)) {
				_data.writeInt(1);
				msg.writeToParcel(_data, 0);
			}
			else{
				_data.writeInt(0);
			}
			// FLAG_ONEWAY: there is no reply parcel and the call returns without waiting.
			remote.transact(ScreenRecordClient.SEND_MESSAGE, _data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			// Recycled in finally, so the parcel is returned even when transact throws.
			_data.recycle();
		}
	}

	@Override
	public final Notification getNotification() throws RemoteException
	{
		Notification _result;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try{
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordClient");

			remote.transact(ScreenRecordClient.GET_NOTIFICATION, _data, _reply, 0);
			// readException rethrows any exception the remote side wrote, before the result is
			// read.
			_reply.readException();
			// A zero flag means the client had no notification, and the method returns null.
			if (_reply.readInt()!=0) {
				_result = Notification.CREATOR.createFromParcel(_reply);
			}
			else{
				_result = null;
			}
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}
	
	@Override
	public final RecordConfig getConfig() throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		RecordConfig _result;
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordClient");
			remote.transact(ScreenRecordClient.GET_CONFIG, _data, _reply, 0);
			_reply.readException();
			// The config's fields follow the flag in RecordConfig.writeToParcel order.
			if (_reply.readInt()!=0) {
				_result = RecordConfig.CREATOR.createFromParcel(_reply);
			}
			else{
				_result = null;
			}
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}
}
