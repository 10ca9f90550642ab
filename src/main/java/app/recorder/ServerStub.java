/*
 * Answers IScreenRecordServer binder calls for the ScreenRecordService. onTransact checks the
 * interface token and decodes each call. Record and view control calls are posted as messages to
 * the service's uiHandler and return at once. Registration goes through the ProxyHelper registry,
 * and the status queries read the service or the ScreenRecorder singleton directly. A client that
 * registers gets a death watcher on its binder, then receives any messages queued for its id.
 */
package app.recorder;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import app.client.ProxyHelper;

import java.util.Map;
import java.util.Queue;

import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordService;

/**
 * Binder stub of the IScreenRecordServer interface; most calls are posted to the service's handler.
 */
public final class ServerStub extends Binder implements ScreenRecordServer {
    public final ProxyHelper registry;
    public final ScreenRecordService service;
    /**
     * Unused.
     */
    public static final int UNUSED_FLAG = 0;

    public ServerStub(ScreenRecordService screenRecordService, ProxyHelper registry) {
        this.service = screenRecordService;
        // Lets queryLocalInterface return this stub to callers in the same process, so their calls
        // reach these methods without parcelling.
        this.attachInterface(this, "org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
        this.registry = registry;
    }

    public IBinder asBinder() {
        return this;
    }

    @Override
    public void showFloatView(int clientId, int layoutId) {
        // Posted messages carry the client id in arg1, except dismiss, which passes it as obj. The
        // what codes used here are 1 start, 2 stop, 3 show, 4 foreground, 5 dismiss, 7
        // notification update, 8 resume and 9 pause.
        Message.obtain(this.service.uiHandler, 3, clientId, layoutId).sendToTarget();
    }

    public boolean registerClient(int packageHash, ScreenRecordClient screenRecordClient) {

        // The service's current client id becomes this id even when the registration below fails.
        this.service.clientId = packageHash;

        ProxyHelper registry = this.registry;
        Map clients = (Map) registry.target;
        boolean success;
        // Linking, removing and storing all run under the map's lock, so two registrations cannot
        // interleave their steps.
        synchronized (clients) {
            try {
                DeathWatcher recipient = new DeathWatcher(registry, packageHash, screenRecordClient);
                // If linkToDeath throws, nothing in the registry has changed yet: false is
                // returned and an earlier registration for the id stays.
                screenRecordClient.asBinder().linkToDeath(recipient, 0);
                // Any binder registered earlier under the same id is unregistered before the new
                // watcher takes its place in the map.
                registry.unregisterBinder(packageHash);
                clients.put(packageHash, recipient);
                success = true;
            } catch (RemoteException e) {
                success = false;
            }
        }

        if (success) {
            // Deliver messages queued for this client before it registered
            ScreenRecordService recordService = this.service;
            // Draining runs outside the lock and empties the queue in order through
            // dispatchMessage.
            Queue<RecordMessage> outbox = (Queue) recordService.pendingMessages.get(packageHash);
            if (outbox != null) {
                while (!outbox.isEmpty()) {
                    recordService.dispatchMessage(packageHash, outbox.poll());
                }
            }
        }
        return success;
    }

    @Override
    public boolean isPaused(int clientId) {
        // clientId is not used; the answer is the pause state of the ScreenRecorder singleton for
        // the running service.
        ScreenRecorder sr = ScreenRecorder.getInstance(ScreenRecordService.instance);
        return sr.isPaused();
    }

    @Override
    public void updateNotification(int clientId, Notification notification) {
        Message.obtain(this.service.uiHandler, 7, clientId,
                579023, notification).sendToTarget();
    }

    @Override
    public boolean isForegroundStarted(int clientId) {
        return this.service.foregroundStarted;
    }

    @Override
    public void startRecord(int clientId, RecordConfig config) {
        // The config is stored on the service before the message is posted; RecordToggleListener
        // falls back to this stored value when no client supplies one.
        this.service.recordConfig = config;
        Message.obtain(this.service.uiHandler, 1, clientId, 0, config).sendToTarget();
    }

    @Override
    public long getElapsedTime(int clientId) {
        // Returns the service's stored recordDuration as it is, with no calculation here.
        return this.service.recordDuration;
    }

    @Override
    public void stopRecord(int clientId) {
        Message.obtain(this.service.uiHandler, 2, clientId, 0).sendToTarget();
    }

    @Override
    public boolean unregisterClient(int clientId) {
        // Returns the registry's result and leaves the service's clientId unchanged.
        return this.registry.unregisterBinder(clientId);
    }

    @Override
    public void dismissFloatView(int clientId) {
        Message.obtain(this.service.uiHandler, 5, Integer.valueOf(clientId)).sendToTarget();
    }

    @Override
    public void resumeRecord(int clientId) {
        Message.obtain(this.service.uiHandler, 8, clientId, 0).sendToTarget();
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return this.onTransactInternal(code, data, reply, flags);
    }

    @Override
    public boolean isRecording(int clientId) {
        // Like isPaused, this ignores clientId and reads the singleton's running flag.
        return ScreenRecorder.getInstance(ScreenRecordService.instance).running.get();
    }

    @Override
    public void startForeground(int clientId, Notification notification) {
        Message.obtain(this.service.uiHandler, 4, clientId, 579023, notification).sendToTarget();
    }

    @Override
    public void pauseRecord(int clientId) {
        Message.obtain(this.service.uiHandler, 9, clientId, 0).sendToTarget();
    }

    public final boolean onTransactInternal(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
        }
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
                return true;


            case METHOD_REGISTERCLIENT: {
                int clientId = data.readInt();

                ScreenRecordClient remote;
                // A binder from the same process resolves to its local ScreenRecordClient; any
                // other binder is wrapped in a ScreenRecordClientProxy that forwards to it.
                IBinder binder = data.readStrongBinder();
                if (binder != null) {
                    IInterface iin = binder.queryLocalInterface("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordClient");
                    if (iin != null && iin instanceof ScreenRecordClient) {
                        remote = (ScreenRecordClient) iin;
                    } else {
                        remote = new ScreenRecordClientProxy();
                        ((ScreenRecordClientProxy) remote).remote = binder;
                    }
                } else remote = null;

                boolean result = this.registerClient(clientId, remote);
                reply.writeNoException();
                // Booleans are written as int 1 or 0 after the no-exception header.
                reply.writeInt(result ? 1 : 0);
                return true;
            }


            case METHOD_UNREGISTER_CLIENT: {
                int clientId = data.readInt();

                // Goes to the registry directly, with the same result as unregisterClient.
                boolean result = this.registry.unregisterBinder(clientId);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }


            case METHOD_SHOW_FLOAT_VIEW:
                // clientId is declared here in the switch's scope, and the cases below assign it
                // without declaring it; putting this case in braces would break them.
                int clientId = data.readInt();
                int layoutId = data.readInt();
                // Calls that only post work write nothing to reply, not even the no-exception
                // header.
                this.showFloatView(clientId, layoutId);
                return true;


            case METHOD_DISMISS_FLOAT_VIEW:
                clientId = data.readInt();
                this.dismissFloatView(clientId);
                return true;

            case METHOD_PAUSE_RECORD:
                clientId = data.readInt();
                this.pauseRecord(clientId);
                return true;


            case METHOD_RESUME_RECORD:
                clientId = data.readInt();
                this.resumeRecord(clientId);
                return true;


            case METHOD_STOP_RECORD:
                clientId = data.readInt();
                this.stopRecord(clientId);
                return true;


            case METHOD_IS_RECORDING: {
                clientId = data.readInt();

                boolean result = this.isRecording(clientId);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }


            case METHOD_IS_PAUSED: {
                clientId = data.readInt();

                boolean result = this.isPaused(clientId);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }


            case METHOD_START_RECORD: {
                clientId = data.readInt();

                // A presence int of 0 gives a null config, which startRecord still stores and
                // posts.
                RecordConfig recordConfig = data.readInt() != 0 ?
                        RecordConfig.CREATOR.createFromParcel(data) : null;
                this.startRecord(clientId, recordConfig);
                return true;
            }


            case METHOD_GET_ELAPSED_TIME: {
                clientId = data.readInt();

                long result = this.getElapsedTime(clientId);
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }


            case METHOD_IS_FOREGROUND_STARTED: {
                clientId = data.readInt();

                boolean result = this.isForegroundStarted(clientId);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }


            case METHOD_UPDATE_NOTIFICATION: {
                clientId = data.readInt();
                // As with the config, a leading 0 yields a null notification, which is passed on
                // unchanged.
                Notification notification = data.readInt() != 0 ?
                        Notification.CREATOR.createFromParcel(data) : null;
                this.updateNotification(clientId, notification);
                return true;
            }


            case METHOD_START_FOREGROUND: {
                clientId = data.readInt();
                Notification notification = data.readInt() != 0 ?
                        Notification.CREATOR.createFromParcel(data) : null;
                this.startForeground(clientId, notification);
                return true;
            }
        }
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
