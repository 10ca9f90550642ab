/*
 * Handles the binding of ScreenRecordManager to its server. On connect it picks the in-process
 * server object or wraps the binder in a proxy. It then stores that server in the manager,
 * registers the manager's client, and drains the manager's queue of pending reflective calls. On
 * disconnect it clears the server. The manager's monitor guards the fields shared with it.
 */
package org.ixrotor.android.lib.srceenrecorder.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import app.log.AppLog;
import app.recorder.ReflectiveCall;
import app.recorder.ScreenRecordServer;
import app.recorder.ScreenRecordServerProxy;

/**
 * The app's service connections, by kind: 2 connects ScreenRecordManager to ScreenRecordService,
 * registers its client and replays the calls queued while no server was bound.
 */
public final class ServiceConnectionAdapter implements ServiceConnection {
    public final Object owner;
    /**
     * Stored but not read by the connection callbacks.
     */
    public final int kind;

    public ServiceConnectionAdapter(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service == null) {
            // No binder: the manager stays unbound and keeps its queued calls.
            return;
        }
        ScreenRecordManager manager = (ScreenRecordManager) owner;
        ScreenRecordServer server;
        // A non-null local interface means the service runs in this process and can be called
        // directly; otherwise calls go through the proxy over the binder.
        IInterface local = service.queryLocalInterface("org.ixrotor.android.lib.srceenrecorder.core.IScreenRecordServer");
        if (local instanceof ScreenRecordServer) {
            server = (ScreenRecordServer) local;
        } else {
            ScreenRecordServerProxy proxy = new ScreenRecordServerProxy();
            proxy.remote = service;
            server = proxy;
        }
        // Server and state 1 are set together under the manager's lock.
        synchronized (manager) {
            manager.mScreenRecordServer = server;
            manager.mServiceState = 1;
        }
        // Registration comes before the replay, so the client is known to the server before any
        // queued call reaches it.
        server.registerClient(manager.mPid, manager.mScreenRecordClient);
        ReflectiveCall call;
        while (true) {
            // The lock is held only while polling, so each queued call runs without the manager's
            // monitor. Calls added during the drain are also picked up.
            synchronized (manager) {
                call = manager.mPendingOpQueue.poll();
            }
            if (call == null) {
                break;
            }
            try {
                call.method.invoke(call.target, call.args);
            } catch (Exception e) {
                // A failing call is logged and the remaining queued calls still run.
                AppLog.logError(e);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ScreenRecordManager manager = (ScreenRecordManager) owner;
        synchronized (manager) {
            manager.mScreenRecordServer = null;
            // The queue is left untouched; only the server and state change.
            manager.mServiceState = 2;
        }
    }
}
