package app.recorder;

import android.app.Notification;
import android.os.IInterface;
import android.os.RemoteException;

public interface ScreenRecordServer extends IInterface
{
	/**
	 * A local message code, not a transaction id. Its value coincides with METHOD_SET_SIZE, but
	 * the two are never compared.
	 */
	public static final int EVENT_TIME_ELIPSED = 3;

	/**
	 * Transaction ids sent through IBinder.transact. Each must match the code the receiving stub
	 * switches on.
	 */
	public static final int METHOD_GET_ELAPSED_TIME = 13;
	public static final int METHOD_IS_PAUSED = 14;
	public static final int METHOD_IS_RECORDING = 12;
	public static final int METHOD_IS_REGISTERED = 2;
	public static final int METHOD_IS_RUNNING = 11;
	public static final int METHOD_SET_CONFIG = 7;
	public static final int METHOD_SET_SIZE = 3;
	public static final int METHOD_PAUSE = 10;
	public static final int METHOD_REGISTERCLIENT = 1;
	public static final int METHOD_RESUME = 8;
	public static final int METHOD_START = 4;
	public static final int METHOD_STOP = 9;
	public static final int SHOW_NOTIFICATION = 6; 
	public static final int UPDATE_NOTIFICATION = 5;

	public abstract long getElapsedTime(int ctxId) throws RemoteException;
	public abstract boolean registerClient(int ctxId, ScreenRecordClient client) ;
	public abstract boolean isPaused(int ctxId) throws RemoteException;
	public abstract boolean isRecording(int ctxId) throws RemoteException; 
	public abstract boolean isRegistered(int ctxId); 
	public abstract boolean isRunning(int ctxId) throws RemoteException;
	public abstract void pause(int ctxId) throws RemoteException; 
	public abstract void resume(int ctxId) throws RemoteException; 
	public abstract void setConfig(int level, RecordConfig config) throws RemoteException;
	public abstract void setSize(int ctxId, int mode) throws RemoteException;
	public abstract void showNotification(int ctxId, Notification mNotify) throws RemoteException; 
	public abstract void start(int ctxId) throws RemoteException;
	public abstract void stop(int ctxId) throws RemoteException; 
	public abstract void updateNotification(int ctxId, Notification mNotify) throws RemoteException; 
}
