/*
 * Binder interface for the recording service. Each method takes a ctxId and maps to one METHOD_
 * transaction code. The calls cover client registration, the record lifecycle of start, pause,
 * resume and stop, state queries, a floating view and the foreground notification.
 * ScreenRecordServerProxy implements it over an IBinder.
 */
package app.recorder;

import android.app.Notification;
import android.os.IInterface;
import android.os.RemoteException;

public interface ScreenRecordServer extends IInterface
{
	/**
	 * A local message code, not a transaction id. Its value coincides with METHOD_SHOW_FLOAT_VIEW, but
	 * the two are never compared.
	 */
	public static final int EVENT_TIME_ELIPSED = 3;

	/**
	 * Transaction codes run from 1 to 14, one per method, and both sides must use the same
	 * numbers.
	 */
	public static final int METHOD_GET_ELAPSED_TIME = 13;
	public static final int METHOD_IS_FOREGROUND_STARTED = 14;
	public static final int METHOD_IS_PAUSED = 12;
	public static final int METHOD_UNREGISTER_CLIENT = 2;
	public static final int METHOD_IS_RECORDING = 11;
	public static final int METHOD_START_RECORD = 7;
	public static final int METHOD_SHOW_FLOAT_VIEW = 3;
	public static final int METHOD_RESUME_RECORD = 10;
	public static final int METHOD_REGISTERCLIENT = 1;
	public static final int METHOD_STOP_RECORD = 8;
	public static final int METHOD_DISMISS_FLOAT_VIEW = 4;
	public static final int METHOD_PAUSE_RECORD = 9;
	public static final int METHOD_UPDATE_NOTIFICATION = 6; 
	public static final int METHOD_START_FOREGROUND = 5;

	public abstract long getElapsedTime(int ctxId) throws RemoteException;
	/**
	 * registerClient and unregisterClient declare no RemoteException; the proxy still lets remote
	 * failures escape, unchecked.
	 */
	public abstract boolean registerClient(int ctxId, ScreenRecordClient client) ;
	public abstract boolean isForegroundStarted(int ctxId) throws RemoteException;
	public abstract boolean isPaused(int ctxId) throws RemoteException; 
	public abstract boolean unregisterClient(int ctxId); 
	public abstract boolean isRecording(int ctxId) throws RemoteException;
	public abstract void resumeRecord(int ctxId) throws RemoteException; 
	public abstract void stopRecord(int ctxId) throws RemoteException; 
	/**
	 * config may be null, in which case the proxy sends only a 0 marker.
	 */
	public abstract void startRecord(int ctxId, RecordConfig config) throws RemoteException;
	public abstract void showFloatView(int ctxId, int layoutId) throws RemoteException;
	/**
	 * A null notification is allowed and is sent as a 0 marker.
	 */
	public abstract void updateNotification(int ctxId, Notification mNotify) throws RemoteException; 
	public abstract void dismissFloatView(int ctxId) throws RemoteException;
	public abstract void pauseRecord(int ctxId) throws RemoteException; 
	public abstract void startForeground(int ctxId, Notification mNotify) throws RemoteException; 
}
