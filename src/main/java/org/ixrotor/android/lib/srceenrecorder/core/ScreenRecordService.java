/*
 * Bound and started Android service that records on behalf of client processes and drives a
 * floating controller. Clients reach it through the ServerStub binder, and results come back
 * through dispatchMessage. dispatchMessage updates the floating views on the main thread, exports
 * a finished recording to shared media when audio was enabled, and passes each message to the
 * client's binder from clientRegistry or queues it by client id. startForegroundNotification moves
 * the service into the foreground on the first non-null notification, whether it comes from
 * onStartCommand or from another caller. onCreate and onDestroy set and clear this service on the
 * ScreenRecorder singleton and in the static instance.
 */
package org.ixrotor.android.lib.srceenrecorder.core;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.view.MainThreadHandler;

import com.bumptech.glide.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import app.client.ProxyHelper;

import app.floatwindow.FloatingWindowManager;

import org.ixrotor.android.kit.srs.R;

import app.recorder.RecordConfig;
import app.recorder.RecordMessage;
import app.recorder.ScreenRecordClient;
import app.recorder.ScreenRecorder;
import app.recorder.ServerStub;
import app.recorder.ServiceHost;

import app.recorder.pipeline.MediaUtils;

import app.log.AppLog;

import androidx.core.app.NotificationManagerCompat;

public class ScreenRecordService extends Service implements ServiceHost {
    /**
     * Registry from client id to client binder, built with 20 here; dispatchMessage looks clients
     * up in it.
     */
    public final ProxyHelper clientRegistry;
    public AlphaAnimation blinkAnimation;
    /**
     * Set once the foreground notification is posted; it blocks repeated starts until onDestroy
     * clears it.
     */
    public volatile boolean foregroundStarted;
    public volatile RecordConfig recordConfig;
    public long recordDuration;
    public final ServerStub binder;
    /**
     * Maps an Integer client id to a Queue of RecordMessages sent while that client had no binder.
     */
    public final HashMap pendingMessages;
    public static ScreenRecordService instance;
    public final MainThreadHandler uiHandler;
    public volatile int clientId;
    /**
     * On API 34 and up the foreground start waits until this is true; until then the notification
     * is held in pendingNotification.
     */
    public volatile boolean foregroundAllowed;
    public View floatView;
    public TextView timeText;
    public View recordIndicatorView;
    public CheckBox recordCheckBox;
    public CheckBox pauseCheckBox;
    public Notification pendingNotification;
    public NotificationManagerCompat notificationCompat;


    public ScreenRecordService() {
        foregroundStarted = false;
        foregroundAllowed = false;
        clientRegistry = new ProxyHelper(20);
        binder = new ServerStub(this, clientRegistry);
        pendingMessages = new HashMap(8);
        uiHandler = new MainThreadHandler(this, Looper.getMainLooper(), 5);
    }

    /**
     * A message with what 3 whose obj is the saved file path triggers the media export and the
     * projection intent below.
     */
    public final void dispatchMessage(int clientId, RecordMessage message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            updateUi(message);
        } else {
            // copy the message so the UI thread gets its own instance
            RecordMessage msgCopy = RecordMessage.obtain();
            msgCopy.what = message.what;
            msgCopy.arg1 = message.arg1;
            msgCopy.arg2 = message.arg2;
            msgCopy.obj = message.obj;
            msgCopy.text = message.text;
            msgCopy.sourceIndex = message.sourceIndex;
            msgCopy.targetIndex = message.targetIndex;
            if (message.data != null) {
                msgCopy.data = new Bundle(message.data);
            }
            // Posted with what 6 to the main-looper handler; the copy gets its own Bundle, but obj
            // is shared by reference.
            Message.obtain(uiHandler, 6, msgCopy).sendToTarget();
        }
        // Applies only to what 3 once a recordConfig is set; the export runs on the calling
        // thread.
        if (3 == message.what && recordConfig != null) {
            if (recordConfig.audioEnabled) {
                Context context = getApplicationContext();
                String path = (String) message.obj;
                // Before API 29, the file is copied into DCIM/<package name>/ (made when missing)
                // and scanned. Any failure is swallowed, so no copy appears.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File from = new File(path);
                    File to = new File(movies, context.getPackageName() + File.separator + from.getName());

                    FileInputStream fis = null;
                    BufferedOutputStream bos = null;
                    try {
                        to.getParentFile().mkdirs();
                        fis = new FileInputStream(from);
                        bos = new BufferedOutputStream(new FileOutputStream(to));
                        byte[] data = new byte[1024];
                        int count;
                        // read returns -1 at the end of the file, which ends the loop; a 2500-byte
                        // file is written as 1024, 1024 and 452 bytes.
                        while ((count = fis.read(data)) > 0) {
                            bos.write(data, 0, count);
                        }
                        // Scanning adds the copy to the media database; MediaScanCallback receives
                        // the result.
                        MediaScannerConnection.scanFile(context, new String[]{to.getAbsolutePath()}, new String[]{"video/*"}, new MediaScanCallback());
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                            if (bos != null) {
                                bos.close();
                            }
                        } catch (IOException e) {
                            // ignore
                        }
                    }

                } else {
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        File file = new File(path);
                        long time = System.currentTimeMillis();
                        ContentValues fileInfo = Utils.newVideoContentValues(context, file, time);
                        // Insert into MediaStore (Video.Media.EXTERNAL_CONTENT_URI)
                        Uri saveUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileInfo);
                        // Bytes are streamed into the new entry only when the app also targets Q
                        // or later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                            OutputStream os = resolver.openOutputStream(saveUri);
                            com.google.common.io.Api26Helper.copy(file.toPath(), os);
                            os.close();
                        }

                        fileInfo.clear();
                        // Setting IS_PENDING to 0 on a cleared set of values marks the entry as
                        // complete, so it becomes visible to other apps.
                        fileInfo.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        resolver = context.getContentResolver();
                        resolver.update(saveUri, fileInfo, null, null);

                        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", saveUri));
                    } catch (Exception e) {

                    }
                }
            }
            // After a recording is saved, the configured projection intent is started again if one
            // is set.
            if (recordConfig.projectionIntent != null && message.obj != null) {
                startActivity(recordConfig.projectionIntent);
            }
        }
        // Delivered messages are recycled whether or not sending succeeds; queued messages are
        // kept as they are.
        ScreenRecordClient client = (ScreenRecordClient) clientRegistry.getBinder(clientId);
        if (client != null) {
            try {
                client.sendMessage(message);
            } catch (RemoteException e) {
                AppLog.logError(e);
            } finally {
                message.recycle();
            }
        }
        else {
            Queue queue = (Queue) pendingMessages.get(Integer.valueOf(clientId));
            if (queue == null) {
                queue = new LinkedList();
                pendingMessages.put(Integer.valueOf(clientId), queue);
            }
            queue.offer(message);
        }
    }

    public final void startForegroundNotification(int clientId, int notificationId, Notification notification) {
        // Runs once until onDestroy resets the flag; a null notification is ignored.
        if (!foregroundStarted && notification != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || foregroundAllowed) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    com.google.android.material.textfield.Api29Helper.startProjectionForeground(notificationId, notification, this);
                } else {
                    startForeground(notificationId, notification);
                }
                postNotification(clientId, notificationId, notification);
                // The flag is set only after the notification is posted, and then what 4 with arg1
                // 1 is dispatched to the client.
                foregroundStarted = true;
                RecordMessage message = RecordMessage.obtain();
                message.what = 4;
                message.arg1 = 1;
                dispatchMessage(clientId, message);
            } else {
                // Only the latest held notification is kept; later calls overwrite it.
                pendingNotification = notification;
            }
        }
    }

    /**
     * Does nothing while the float controller is hidden. Otherwise the checkbox and text
     * fields must already be set. For what 7, arg2 == 1 resets the time, and otherwise arg1 is
     * formatted as the duration.
     */
    public final void updateUi(RecordMessage message) {
        if (FloatingWindowManager.getInstance(this).controllerHidden) {
            return;
        }
        CompoundButton recordBtn = recordCheckBox;
        CheckBox pauseBtn = pauseCheckBox;
        TextView timeView = timeText;
        switch (message.what) {
            case 1:
                recordBtn.setChecked(true);
                recordIndicatorView.setVisibility(View.VISIBLE);
                // The silent setter changes the pause box only when its state differs.
                setCheckedSilently(pauseBtn, false);
                timeView.clearAnimation();
                return;
            case 3:
                recordBtn.setChecked(false);
                recordIndicatorView.setVisibility(View.GONE);
                setCheckedSilently(pauseBtn, false);
                timeView.setText("00:00");
                timeView.clearAnimation();
                return;
            case 7:
                if (1 == message.arg2) {
                    timeView.setText("00:00");
                    return;
                } else {
                    // arg1 is passed to formatDuration as the duration.
                    timeView.setText(MediaUtils.formatDuration(message.arg1));
                    return;
                }
            case 9:
                setCheckedSilently(pauseBtn, true);
                timeView.startAnimation(getBlinkAnimation());
                return;
            case 10:
                setCheckedSilently(pauseBtn, false);
                timeView.clearAnimation();
                return;
            default:
                return;
        }
    }

    /**
     * Built once and reused: opacity goes from 0 to 1 over 500 ms, then reverses, repeating
     * forever, so one full fade in and out takes 1 s.
     */
    public final Animation getBlinkAnimation() {
        if (blinkAnimation == null) {
            AlphaAnimation temp = new AlphaAnimation(0.0f, 1.0f);
            temp.setDuration(500L);
            temp.setRepeatMode(Animation.REVERSE);
            temp.setRepeatCount(AlphaAnimation.INFINITE);
            blinkAnimation = temp;
        }
        return blinkAnimation;
    }

    /**
     * Does nothing before onCreate creates notificationCompat. Dispatches what 8 with arg1 1.
     */
    public final void postNotification(int clientId, int notificationId, Notification notification) {
        if (null != notificationCompat) {
            // NotificationManagerCompat sends side-channel notifications to their queue itself.
            notificationCompat.notify(null, notificationId, notification);
            RecordMessage message = RecordMessage.obtain();
            message.what = 8;
            message.arg1 = 1;
            dispatchMessage(clientId, message);
        }
    }

    /**
     * Does nothing when the state already matches; otherwise the view is tagged with true under
     * id_view_tag_key_bool before setChecked, so the tag is in place when the change fires.
     */
    public static void setCheckedSilently(CheckBox view, boolean checked) {
        boolean isChecked = view.isChecked();
        if (isChecked != checked) {
            view.setTag(R.id.id_view_tag_key_bool, true);
            view.setChecked(checked);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Created here, so postNotification does nothing for calls made before onCreate.
        notificationCompat = NotificationManagerCompat.from(this);
        // Registers with the recorder singleton; onDestroy clears the registration.
        ScreenRecorder.getInstance(this).service = this;
        ScreenRecordService.instance = this;
    }

    @Override
    public final IBinder onBind(Intent it) {
        return binder;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is tolerated; START_NOT_STICKY means the system does not restart the
        // service after killing it.
        var notification = intent != null ? (Notification) intent.getParcelableExtra("p_notification") : null;
        if (notification != null) {
            // p_cid is the pid that ScreenRecordManager.start put in, or -1 if absent; the
            // notification id is a fixed value.
            startForegroundNotification(intent.getIntExtra("p_cid", -1), 579023, notification);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        // The static and recorder references are cleared before the recorder's onStop runs.
        ScreenRecordService.instance = null;
        foregroundStarted = false;
        ScreenRecorder.getInstance(this).service = null;
        ScreenRecorder.getInstance(this).onStop();
        super.onDestroy();
    }
}
