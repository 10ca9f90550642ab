/*
 * Binder interface the recording service calls back on to deliver messages and to fetch the
 * client's config and foreground notification; the int constants are transaction codes.
 */
package app.recorder;

import android.app.Notification;
import android.os.IInterface;
import android.os.RemoteException;

public interface ScreenRecordClient extends IInterface
{
	int GET_CONFIG = 2;
	int GET_NOTIFICATION = 3;
	int SEND_MESSAGE = 1;   
	public abstract Notification getNotification() throws RemoteException; 
	public abstract RecordConfig getConfig() throws RemoteException; 
	public abstract void sendMessage(RecordMessage msg) throws RemoteException;
}
