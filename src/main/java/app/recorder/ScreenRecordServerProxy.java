/*
 * Marshals ScreenRecordServer calls over remote. Every call writes the interface token, then
 * ctxId, then any arguments. Start, stop, pause, resume, the float-view calls and both
 * notification calls are sent one-way with no reply parcel. registerClient, unregisterClient and
 * the four queries block for a reply, call readException and then read the result. Parcels are
 * obtained per call and recycled in finally blocks.
 */
package app.recorder;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ScreenRecordServerProxy implements ScreenRecordServer
{
	/**
	 * Must be assigned before any call; asBinder returns it and every method transacts on it.
	 */
	public IBinder remote;

	@Override
	public final IBinder asBinder()
	{
		return remote;
	}

	@Override
	public final void showFloatView(int ctxId, int layoutId) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			// Write order defines the wire layout: token, then ctxId, then layoutId.
			_data.writeInt(ctxId);
			_data.writeInt(layoutId);
			// FLAG_ONEWAY makes the call one-way. Start, stop, pause, resume, the float view calls and both
			// notification calls behave the same: no reply, and remote failures are not reported
			// back.
			remote.transact(ScreenRecordServer.METHOD_SHOW_FLOAT_VIEW, _data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			_data.recycle();
		}
	}
	@Override
	public final boolean registerClient(int ctxId, ScreenRecordClient client) 
	{
		boolean _result; 
		// The whole body is wrapped so that any Throwable, a RemoteException included, leaves
		// unchanged through sneakyThrow, because this method declares no checked exceptions.
		try {
			Parcel _data = Parcel.obtain();
			Parcel _reply = Parcel.obtain();
			try{
				_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
				_data.writeInt(ctxId);
				// writeStrongInterface sends the client's binder, or null, so the service can call
				// back through ScreenRecordClient.
				_data.writeStrongInterface(client);
				remote.transact(ScreenRecordServer.METHOD_REGISTERCLIENT, _data, _reply, 0);
				_reply.readException();
				// A nonzero reply means true; zero means false.
				if (_reply.readInt()!=0)
					_result = true;
				else
					_result = false;
			}
			finally {
				_reply.recycle();
				_data.recycle();
			}
		}
		catch (Throwable t) {
			// sneakyThrow never returns; the throw only marks this path as ending.
			throw sneakyThrow(t);
		}
		return _result;
	}

	@Override
	public final boolean unregisterClient(int ctxId) 
	{
		boolean _result; 
		try {
			Parcel _data = Parcel.obtain();
			Parcel _reply = Parcel.obtain();
			try{
				_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
				_data.writeInt(ctxId);
				// Same reply layout as registerClient: an exception header, then one int read as a
				// boolean.
				remote.transact(ScreenRecordServer.METHOD_UNREGISTER_CLIENT, _data, _reply, 0);
				_reply.readException();
				if (_reply.readInt()!=0)
					_result = true;
				else
					_result = false;
			}
			finally {
				_reply.recycle();
				_data.recycle();
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
		return _result;
	}

	@Override
	public final void dismissFloatView(int ctxId) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			_data.writeInt(ctxId);
			// One-way: the call returns once the transaction is queued and gets no result or
			// remote error back.
			remote.transact(ScreenRecordServer.METHOD_DISMISS_FLOAT_VIEW, _data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			_data.recycle();
		}
	}

	@Override
	public final void pauseRecord(int ctxId) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			_data.writeInt(ctxId);
			remote.transact(ScreenRecordServer.METHOD_PAUSE_RECORD, _data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			_data.recycle();
		}
	}

	@Override
	public final void stopRecord(int ctxId) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			_data.writeInt(ctxId);
			// Stopping sends only ctxId; any failure on the remote side is not seen here.
			remote.transact(ScreenRecordServer.METHOD_STOP_RECORD, _data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			_data.recycle();
		}
	}

	@Override
	public final void resumeRecord(int ctxId) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			_data.writeInt(ctxId);
			remote.transact(ScreenRecordServer.METHOD_RESUME_RECORD, _data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			_data.recycle();
		}
	}

	@Override
	public final boolean isRecording(int ctxId) throws RemoteException
	{
		boolean _result;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			_data.writeInt(ctxId);
			remote.transact(ScreenRecordServer.METHOD_IS_RECORDING, _data, _reply, 0);
			// readException rethrows an exception written by the service before the boolean is
			// read.
			_reply.readException();
			if (_reply.readInt()!=0)
				_result = true;
			else
				_result = false;
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}	
		return _result;	
	}

	@Override
	public final boolean isPaused(int ctxId) throws RemoteException
	{
		boolean _result;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			_data.writeInt(ctxId);
			remote.transact(ScreenRecordServer.METHOD_IS_PAUSED, _data, _reply, 0);
			_reply.readException();
			if (_reply.readInt()!=0)
				_result = true;
			else
				_result = false;
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}	
		return _result;	
	}

	@Override
	public final boolean isForegroundStarted(int ctxId) throws RemoteException
	{
		boolean _result;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			_data.writeInt(ctxId);
			remote.transact(ScreenRecordServer.METHOD_IS_FOREGROUND_STARTED, _data, _reply, 0);
			_reply.readException();
			if (_reply.readInt()!=0)
				_result = true;
			else
				_result = false;
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}	
		return _result;	
	}

	@Override
	public final long getElapsedTime(int ctxId) throws RemoteException
	{
		long _result;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			_data.writeInt(ctxId);
			remote.transact(ScreenRecordServer.METHOD_GET_ELAPSED_TIME, _data, _reply, 0);
			_reply.readException();
			// The elapsed time comes back as a long, read straight after the exception header.
			_result = _reply.readLong();
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}	
		return _result;	
	}
	@Override
	public final void startRecord(int ctxId, RecordConfig config) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			_data.writeInt(ctxId);
			// A 1/0 marker tells the reader whether a RecordConfig body follows; a null config
			// sends only the 0.
			if ((config!=null)) {
				_data.writeInt(1);
				// The config writes its fields in place rather than through writeParcelable, so no
				// class name comes before them.
				config.writeToParcel(_data, 0);
			}
			else{
				_data.writeInt(0);
			}
			remote.transact(ScreenRecordServer.METHOD_START_RECORD, _data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			_data.recycle();
		}
	}

	@Override
	public final void updateNotification(int ctxId, Notification mNotify) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			_data.writeInt(ctxId);
			if ((mNotify!=null)) {
				_data.writeInt(1);
				// Uses the same presence-marker scheme as startRecord, with the Notification's own
				// parcel layout after the 1.
				mNotify.writeToParcel(_data, 0);
			}
			else{
				_data.writeInt(0);
			}
			remote.transact(ScreenRecordServer.METHOD_UPDATE_NOTIFICATION, _data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			_data.recycle();
		}
	}

	@Override
	public final void startForeground(int ctxId, Notification mNotify) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
			_data.writeInt(ctxId);
			// startForeground sends the same layout as updateNotification and differs only in its
			// transaction code.
			if ((mNotify!=null)) {
				_data.writeInt(1);
				mNotify.writeToParcel(_data, 0);
			}
			else{
				_data.writeInt(0);
			}
			remote.transact(ScreenRecordServer.METHOD_START_FOREGROUND, _data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			_data.recycle();
		}
	}   

	/** Rethrows a checked exception from a method that declares none. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original Throwable is thrown as it is, and
		// callers never reach a return value.
		throw (T) thrown;
	}
}
