/*
 * Client-side facade over a bound screen-recording service that exposes the ScreenRecordServer
 * interface. While a server is bound, each command calls it with this process's pid as the client
 * id. While none is bound, the command queues a reflective replay of itself, starts the service
 * and returns -1; a RemoteException gives -2 and success gives 0. Messages passed to sendMessage
 * reach the registered listeners, either directly on the main thread or posted to a main-looper
 * handler. One shared instance is built on the first getInstance; mServiceState moves from OFF to
 * STARTING in start, and back to OFF in stop or when a start fails.
 */
package org.ixrotor.android.lib.srceenrecorder.core;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.core.view.MainThreadHandler;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.ixrotor.android.kit.srs.framework.base.assistant.IKeep;

import app.recorder.ClientStub;
import app.recorder.ReflectiveCall;
import app.recorder.RecordConfig;
import app.recorder.RecordMessage;
import app.recorder.RecordMessageListener;
import app.recorder.RecordQuality;
import app.recorder.ScreenRecordClient;
import app.recorder.ScreenRecordServer;

import app.base.App2;

import app.log.AppLog;

public class ScreenRecordManager implements IKeep {
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance;
     * addPendingQueue also locks on it.
     */
    public static volatile ScreenRecordManager mInstance;
    public final ScreenRecordClient mScreenRecordClient;
    private Context mContext;
    private Set<RecordMessageListener> mListenerSet;
    /**
     * This process's pid, sent with every server call and as p_cid when the service is started.
     */
    public int mPid;
    private final Handler mUiHandler;
    private final RecordConfig mRecordConfig;
    private final ServiceConnection mServiceConn;
    public Notification mNotification;
    /**
     * Calls recorded while no server was bound; additions are guarded by the lock on mInstance.
     */
    public Queue<ReflectiveCall> mPendingOpQueue;
    public volatile int mServiceState;
    /**
     * Null until bound and again after stop; every command checks it to choose between calling the
     * server and queuing.
     */
    public volatile ScreenRecordServer mScreenRecordServer;
    private static final int STATE_SERVICE_ON = 1;
    private static final int STATE_SERVICE_OFF = 2;
    private static final int STATE_SERVICE_STARTING = 3;

    private ScreenRecordManager(Context context) {
        mServiceState = STATE_SERVICE_OFF;
        mPendingOpQueue = new LinkedList<>();
        mUiHandler = new MainThreadHandler(this, Looper.getMainLooper(), 4);
        mScreenRecordClient = new ClientStub(this);
        mServiceConn = new ServiceConnectionAdapter(this, 2);
        mContext = context.getApplicationContext();
        mListenerSet = new HashSet<>();
        mPid = Process.myPid();
        // Default config: recordings go under the app's external files directory "ScreenRecorder",
        // with quality detected from the device, no file name, audio off and orientation 1.
        String directory = context.getExternalFilesDir("ScreenRecorder").getAbsolutePath();
        RecordQuality quality = RecordConfig.detectQuality(context);
        RecordConfig config = new RecordConfig();
        config.quality = quality;
        config.directory = directory;
        config.fileName = null;
        config.audioSource = 0;
        config.audioEnabled = false;
        config.orientation = 1;
        mRecordConfig = config;
    }

    /**
     * Looks up a declared method with exactly these parameter types, so the name and types must
     * match. If the lookup fails, the call is silently dropped while the caller still returns -1.
     * args is null for no-argument methods; for example, showFloatView(2) queues
     * showFloatView(int) with args {2}.
     */
    private void addPendingQueue(String method, Object[] args, Class<?>... paramTypes) {
        Method m = null;
        try {
            m = getClass().getDeclaredMethod(method, paramTypes);
        } catch (NoSuchMethodException e) {
            // ignore missing
        }
        if (m != null) {
            ReflectiveCall call = new ReflectiveCall(this, m, args);
            synchronized (mInstance) {
                mPendingOpQueue.add(call);
            }
        }
    }

    public final void sendMessage(RecordMessage message) {
        // On the main thread the listeners run at once; from any other thread the message is
        // posted with what 0 to the main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendMessageReal(message);
        } else {
            Message.obtain(mUiHandler, 0, message).sendToTarget();
        }
    }

    /**
     * Synchronized on the manager, so addListener and removeListener wait until a dispatch ends.
     * The message is recycled after the last listener, so listeners must not keep it.
     */
    public final synchronized void sendMessageReal(RecordMessage message) {
        // A message with what 3 and a path in obj shows a long toast containing that path before
        // the listeners run.
        if (3 == message.what && message.obj != null) {
            String tip = "录屏文件保存在：" + message.obj;
            Toast.makeText(App2.appContext, tip, Toast.LENGTH_LONG).show();
        }
        // A copy, so a listener may add or remove listeners while it is called.
        Iterator<RecordMessageListener> iter = new HashSet<>(mListenerSet).iterator();
        while (iter.hasNext()) {
            RecordMessageListener item = iter.next();
            item.onMessage(message);
        }
        message.recycle();
    }

    /**
     * Double-checked locking: the first caller's context builds the instance and later contexts
     * are ignored; only its application context is kept.
     */
    public static ScreenRecordManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ScreenRecordManager.class) {
                if (null == mInstance) {
                    mInstance = new ScreenRecordManager(context);
                }
            }
        }
        return mInstance;
    }

    public synchronized void addListener(RecordMessageListener listener) {
        if (!mListenerSet.contains(listener)) {
            mListenerSet.add(listener);
        }
    }

    public synchronized void removeListener(RecordMessageListener listener) {
        mListenerSet.remove(listener);
    }

    /**
     * The command methods below share one pattern: bound means a server call (RemoteException
     * gives -2); unbound means the call is queued, the service is started and -1 is returned.
     */
    public int dismissFloatView() {
        int code = 0;
        if (mScreenRecordServer != null) {
            try {
                mScreenRecordServer.dismissFloatView(mPid);
            } catch (RemoteException e) {
                AppLog.logError(e);
                code = -2;
            }
        } else {
            addPendingQueue("dismissFloatView", null);
            start(null);
            code = -1;
        }
        return code;
    }

    public int showFloatView(int type) {
        int code = 0;
        if (mScreenRecordServer != null) {
            try {
                mScreenRecordServer.showFloatView(mPid, type);
            } catch (RemoteException e) {
                AppLog.logError(e);
                code = -2;
            }
        } else {
            addPendingQueue("showFloatView", new Object[] { type }, int.class);
            start(null);
            code = -1;
        }
        return code;
    }

    /**
     * The query methods neither queue nor start the service; when unbound or failing they return 0
     * or false.
     */
    public long getRecordDuration() {
        if (mScreenRecordServer != null) {
            try {
                return mScreenRecordServer.getElapsedTime(mPid);
            } catch (RemoteException e) {
                AppLog.logError(e);
            }
        }
        return 0;
    }

    public boolean isPaused() {
        if (mScreenRecordServer != null) {
            try {
                return mScreenRecordServer.isPaused(mPid);
            } catch (RemoteException e) {
                AppLog.logError(e);
            }
        }
        return false;
    }

    public boolean isRecording() {
        if (mScreenRecordServer != null) {
            try {
                return mScreenRecordServer.isRecording(mPid);
            } catch (RemoteException e) {
                AppLog.logError(e);
            }
        }
        return false;
    }

    public boolean isStartForeground() {
        if (mScreenRecordServer != null) {
            try {
                return mScreenRecordServer.isForegroundStarted(mPid);
            } catch (RemoteException e) {
                AppLog.logError(e);
            }
        }
        return false;
    }

    public int pauseRecord() {
        int code = 0;
        if (mScreenRecordServer != null) {
            try {
                mScreenRecordServer.pauseRecord(mPid);
            } catch (RemoteException e) {
                AppLog.logError(e);
                code = -2;
            }
        } else {
            addPendingQueue("pauseRecord", null);
            start(null);
            code = -1;
        }
        return code;
    }

    public int resumeRecord() {
        int code = 0;
        if (mScreenRecordServer != null) {
            try {
                mScreenRecordServer.resumeRecord(mPid);
            } catch (RemoteException e) {
                AppLog.logError(e);
                code = -2;
            }
        } else {
            addPendingQueue("resumeRecord", null);
            start(null);
            code = -1;
        }
        return code;
    }

    public int startRecord(RecordConfig config) {
        int code = 0;
        if (mScreenRecordServer != null) {
            try {
                // A null config falls back to the shared default. The queued call keeps the null,
                // so the replayed call falls back in the same way.
                mScreenRecordServer.startRecord(mPid, config == null ? mRecordConfig : config);
            } catch (RemoteException e) {
                AppLog.logError(e);
                code = -2;
            }
        } else {
            addPendingQueue("startRecord", new Object[] { config }, RecordConfig.class);
            start(null);
            code = -1;
        }
        return code;
    }

    public int startForeground(Notification notification) {
        // Stored before the server check, so the notification is kept even when the call is only
        // queued.
        mNotification = notification;
        int code = 0;
        if (mScreenRecordServer != null) {
            try {
                mScreenRecordServer.startForeground(mPid, notification);
            } catch (RemoteException e) {
                AppLog.logError(e);
                code = -2;
            }
        } else {
            addPendingQueue("startForeground", new Object[] { notification }, Notification.class);
            start(null);
            code = -1;
        }
        return code;
    }

    public int stopRecord() {
        int code = 0;
        if (mScreenRecordServer != null) {
            try {
                mScreenRecordServer.stopRecord(mPid);
            } catch (RemoteException e) {
                AppLog.logError(e);
                code = -2;
            }
        } else {
            addPendingQueue("stopRecord", null);
            start(null);
            code = -1;
        }
        return code;
    }

    public int updateNotification(Notification notification) {
        int code = 0;
        if (mScreenRecordServer != null) {
            try {
                mScreenRecordServer.updateNotification(mPid, notification);
            } catch (RemoteException e) {
                AppLog.logError(e);
                code = -2;
            }
        } else {
            addPendingQueue("updateNotification", new Object[] { notification }, Notification.class);
            start(null);
            code = -1;
        }
        return code;
    }

    public void start(Notification notification) {
        // Checked once without the lock and again inside it, so of two racing callers only one
        // starts the service; while STARTING or ON, further calls do nothing.
        if (STATE_SERVICE_OFF == mServiceState) {
            synchronized (this) {
                if (STATE_SERVICE_OFF == mServiceState) {
                    mServiceState = STATE_SERVICE_STARTING;
                    try {
                        // An action intent limited to this package;
                        // ScreenRecordService.onStartCommand reads p_notification and p_cid from
                        // it.
                        Intent service = new Intent("org.ixrotor.dike.service.ScreenRecorderService");
                        service.setPackage(mContext.getPackageName());
                        if (null != notification) {
                            service.putExtra("p_notification", notification);
                            mNotification = notification;
                        }
                        service.putExtra("p_cid", mPid);
                        // Starting the service as well as binding it keeps it alive apart from the
                        // binding, until stop calls stopService.
                        mContext.startService(service);
                        boolean bound = mContext.bindService(service, mServiceConn, Context.BIND_AUTO_CREATE);
                        if (!bound) {
                            mContext.unbindService(mServiceConn);
                        }
                    } catch (Exception e) {
                        // Returns to OFF so a later command tries the start again.
                        mServiceState = STATE_SERVICE_OFF;
                        AppLog.logError(e);
                    }
                }
            }
        }
    }

    /**
     * Acts only in the ON state, and leaves the manager OFF without a server, so the next call
     * starts and binds the service again.
     */
    public void stop() {
        if (STATE_SERVICE_ON == mServiceState) {
            Intent service = new Intent("org.ixrotor.dike.service.ScreenRecorderService");
            service.setPackage(mContext.getPackageName());
            mContext.stopService(service);
            mContext.unbindService(mServiceConn);
            mScreenRecordServer = null;
            mServiceState = STATE_SERVICE_OFF;
        }
    }

    /**
     * The same instance serves as the startRecord(null) default, so changes made to it apply to
     * later default recordings.
     */
    public RecordConfig getRecordConfig() {
        return mRecordConfig;
    }
}
