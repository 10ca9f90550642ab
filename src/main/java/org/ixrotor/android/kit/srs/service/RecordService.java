/*
 * Runs screen recording in an Android Service. Other components control it through intents whose
 * "cmd" extra sendCommand fills in, and the user controls it from a floating controller overlay.
 * showOverlay prepares everything once: it builds the overlay, the foreground notification and the
 * recorder, and sets prepared, which every recording call checks. The recorder reports back
 * through RecordHandler, which updates the recording flag, the time label and touch tracking, then
 * forwards each event to remote callbacks registered through RecordBinder. onDestroy removes the
 * overlay and releases the recorder.
 */
package org.ixrotor.android.kit.srs.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.log.AppLog;
import com.melsabex.assistant.screenrecord.core.AScreenRecord;
import com.melsabex.assistant.screenrecord.core.RecordConfig;
import com.melsabex.assistant.screenrecord.core.RecordHolder;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.display.ScreenMetrics;
import org.ixrotor.common.util.Logger;
import app.recorder.pipeline.MediaUtils;
import app.floatwindow.FloatingWindowManager;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.RecordCallback;
import org.ixrotor.android.kit.srs.RecordControl;
import org.ixrotor.android.kit.srs.app.App;
import org.ixrotor.android.kit.srs.config.AppPaths;
import org.ixrotor.android.kit.srs.config.SettingsPrefs;
import org.ixrotor.android.kit.srs.helper.TouchTrackController;
import com.bumptech.glide.Utils;
import org.ixrotor.android.kit.srs.domain.init.AppInitializer;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;

public class RecordService extends Service {

    /**
     * Shared by this service and every RecordBinder it returns. dispatchCallbacks locks it because
     * a RemoteCallbackList allows only one broadcast at a time.
     */
    private final RemoteCallbackList<RecordCallback> callbacks = new RemoteCallbackList<>();

    /**
     * Becomes true only at the end of a successful showOverlay, and onCreate and onDestroy reset
     * it. recorder, notification and the overlay views exist only after that.
     */
    private boolean prepared;

    /**
     * Written by RecordHandler on start, stop and error messages, and read by
     * RecordBinder.isRecording.
     */
    private boolean recording;

    private AScreenRecord recorder;

    private Notification notification;

    /**
     * Null until showOverlay inflates the controller, which is why the helpers below check for
     * null.
     */
    private CheckBox controllerCheckBox;

    private TextView timeView;

    private void updateTimeText(int seconds) {
        if (timeView != null) {
            // Negative values show as 00:00. E.g. 75 seconds shows 01:15 in every time zone, and
            // minutes wrap after an hour.
            seconds = Math.max(0, seconds);
            SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
            sf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date(seconds * 1000);
            String time = sf.format(date);
            timeView.setText(time);
        }
    }

    /**
     * Changing the box's state fires its listener, so unchecking it here also calls stopRecording.
     */
    private void setControllerChecked(boolean enabled) {
        if (controllerCheckBox != null) {
            controllerCheckBox.setChecked(enabled);
        }
    }

    /**
     * Opens the main screen with findex 1 when the jump setting is on. FLAG_ACTIVITY_NEW_TASK is
     * needed to start an activity from a Service context.
     */
    private void jumpToVideoList() {
        boolean checked = SettingsPrefs.getBoolean(
                "setting_record_jump_to_video", true,
                false);

        if (checked) {
            Intent intent = new Intent();
            intent.setAction("org.ixrotor.android.kit.srs.intent.action.main");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("findex", 1);
            startActivity(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but all of them share the same callbacks list.
        return new RecordBinder(callbacks);
    }

    /**
     * Sends what, message and arg to every registered callback. An exception from one callback is
     * logged and the loop goes on, so finishBroadcast is always reached and the list is left ready
     * for the next broadcast.
     */
    public void dispatchCallbacks(int what, String message, int arg) {
        synchronized (callbacks) {
            int n = callbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                RecordCallback callback = null;
                try {
                    callback = callbacks.getBroadcastItem(i);
                    AppLog.log("[" + callback.toString());
                    if (callback != null) {
                        callback.onStatus(what, message, arg);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logger.enabled is static, so this affects every Logger call in the process, not just
        // this service.
        Logger.enabled = false;
        prepared = false;
        Logger.log("RecordService onCreate()");
        AppInitializer.init();
    }

    @Override
    public void onDestroy() {
        Logger.log("RecordService onDestroy()");

        // The overlay is removed first. The recorder is touched only when prepared, since it is
        // null otherwise.
        FloatingWindowManager.getInstance(getApplicationContext()).remove(
                getApplicationContext());
        FloatingWindowManager.release();

        if (prepared) {
            recorder.stopRecord();
            recorder.releaseProjection();
            recorder = null;
        }
        timeView = null;
        prepared = false;
        recording = false;

        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("RecordService startId = " + startId);

        if (intent != null) {
            // Commands: -1 stops the service, 2 starts recording, 4 stops recording, 5 enters
            // foreground with the overlay, 6 leaves foreground and stops the service. A missing
            // extra reads as 0 and does nothing.
            int cmd = intent.getIntExtra("cmd", 0);
            switch (cmd) {
                case -1:
                    stopSelf();
                    break;
                // If overlay permission is missing, showOverlay asks for it and returns with
                // prepared still false, so nothing is started.
                case 2:
                    Logger.log("RecordService is start record...");
                    showOverlay();
                    if (prepared) {
                        // params must be a RecordConfig; a null one keeps whatever config the
                        // recorder already has.
                        startRecording((RecordConfig) intent.getParcelableExtra("params"));
                    }
                    break;
                case 4:
                    stopRecording();
                    break;
                case 5:
                    startForegroundMode();
                    break;
                case 6:
                    stopForegroundMode();
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // Falls back to the highest quality the screen supports when the requested one is not available.
    private int resolveDpi(int dpi) {
        ScreenMetrics.of(App.instance);
        int supported = 1;
        int fallback;
        // Quality bits: 1 standard, 2 high, 4 extra high. Below 720 only 1 is supported, from 720
        // up 1 and 2, and from 1080 up all three. Example: a request for 4 on a 720 screen gives 4
        // & 3 = 0, so it falls back to 2.
        if (ScreenMetrics.of(App.instance).shortSide >= 720) {
            supported = 3;
            fallback = 2;
        } else {
            fallback = 1;
        }
        if (ScreenMetrics.of(App.instance).shortSide >= 1080) {
            supported |= 4;
            fallback = 4;
        }
        return (supported & dpi) == 0 ? fallback : dpi;
    }

    private void showOverlay() {
        // Returns early once prepared, so repeated commands never add a second controller or
        // replace the recorder.
        if (prepared) {
            return;
        }
        if (!FloatingWindowManager.getInstance(getApplicationContext())
                .romAdapter.hasPermission(getApplicationContext())) {
            FloatingWindowManager.getInstance(getApplicationContext())
                    .romAdapter.requestPermission(getApplicationContext());
            Utils.showToast("请先开启浮窗权限~");
            return;
        }
        final View controller = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.view_recorder_float_controller, null);
        timeView = controller
                .findViewById(R.id.id_float_controller_time_tv);
        controllerCheckBox = controller
                .findViewById(R.id.id_float_controller_record_cb);
        controllerCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean isChecked) {
                        // A new config is built from the settings each time the box is checked, so
                        // changed settings apply to the next recording.
                        if (isChecked) {
                            RecordConfig config = new RecordConfig();
                            config.outputDir = AppPaths.StoragePaths.videoDir;

                            config.audioEnabled = SettingsPrefs.getBoolean(
                                    "setting_record_audio", true,
                                    false);
                            int videoDpi = SettingsPrefs.getInt(
                                    "setting_video_dpi", 1,
                                    false);
                            videoDpi = resolveDpi(videoDpi);
                            // Only 1, 2 and 4 set a quality. Any other value that shares a
                            // supported bit passes resolveDpi unchanged and leaves config.quality
                            // as RecordConfig created it.
                            switch (videoDpi) {
                                case 1:
                                    config.quality = RecordConfig.Quality.STANDARD;
                                    break;
                                case 2:
                                    config.quality = RecordConfig.Quality.HIGH;
                                    break;
                                case 4:
                                    config.quality = RecordConfig.Quality.XHIGH;
                                    break;
                            }
                            startRecording(config);
                        } else {
                            stopRecording();
                        }
                    }
                });
        // Adding the controller does not show the window; it appears through cmd 5 or sendCommand.
        FloatingWindowManager
                .getInstance(getApplicationContext()).getFloatingView()
                .addView(
                        controller
                );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this, "Screenshot").setSmallIcon(R.drawable.ic_app_icon_notification)
                .setContentTitle("录屏精灵正在运行").setContentText("点击进入");
        Intent myIntent = new Intent("org.ixrotor.android.kit.srs.intent.action.main");
        myIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
        TaskStackBuilder mStackBuilder = TaskStackBuilder.create(this);
        mStackBuilder.addParentStack(MainActivity.class);
        mStackBuilder.addNextIntent(myIntent);
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions. Tapping the
        // notification opens the main screen with MainActivity's parent stack behind it.
        builder.setContentIntent(mStackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notification = builder.build();

        recorder = RecordHolder.getRecorder(this);
        // RecordHandler is created with no Looper argument, so it handles messages on the thread
        // running showOverlay, which is the service's main thread here.
        recorder.setHandler(new RecordHandler(this));

        // Set last, so any early return above leaves the service unprepared.
        prepared = true;

        Logger.log(">>MainThread=server" + MediaUtils.getThreadTag());
    }

    /**
     * Can be called from any component. For 5 and 6 the float window is shown or removed right
     * away in the caller, before the service has handled the intent.
     */
    public static void sendCommand(int cmd, Parcelable param) {
        Intent intent = new Intent(App.instance, RecordService.class);
        intent.putExtra("cmd", cmd);
        intent.putExtra("params", param);
        App.instance.startService(intent);

        if (5 == cmd) {
            FloatingWindowManager.getInstance(App.instance).show(App.instance, 0.5f, 0.5f);
        } else if (6 == cmd) {
            FloatingWindowManager.getInstance(App.instance).remove(App.instance);
        }
    }

    /**
     * Throws when unprepared; onStartCommand checks prepared first, and the overlay checkbox
     * exists only after preparation.
     */
    private void startRecording(RecordConfig config) {
        if (!prepared) {
            throw new IllegalStateException(
                    "the record not prepared please call execute(CMD_PREPARE) first");
        }
        if (config != null) {
            recorder.setConfig(config);
        }

        /**
         * 延时一段时间开始录制
         */
        recorder.startRecord(3000L);
    }

    private void stopRecording() {
        if (prepared) {
            recorder.stopRecord();
        }
    }

    /**
     * Without overlay permission nothing else happens. Otherwise the service goes foreground with
     * the notification built in showOverlay, under id 1988, which stopForeground later removes.
     */
    private void startForegroundMode() {
        showOverlay();
        if (!prepared) {
            return;
        }
        startForeground(1988,
                notification);
        FloatingWindowManager.getInstance(getApplicationContext()).show(getApplicationContext(), 0.5f, 0.5f);
    }

    /**
     * stopSelf leads to onDestroy, which repeats the overlay removal and also releases the
     * recorder.
     */
    private void stopForegroundMode() {
        stopRecording();
        stopForeground(true);
        FloatingWindowManager.getInstance(getApplicationContext())
                .remove(getApplicationContext());
        stopSelf();
    }

    /**
     * Turning on follows the show-touch-track setting, while turning off always disables tracking.
     */
    private void setTouchTrackEnabled(boolean enable) {
        if (enable) {
            enable = SettingsPrefs
                    .getBoolean(
                            "setting_show_touch_track", false,
                            false);
            TouchTrackController.setEnabled(enable);
        } else {
            TouchTrackController.setEnabled(enable);
        }
    }

    /**
     * An inner class, so isRecording reads the owning service's recording field directly.
     */
    class RecordBinder extends RecordControl.RecordControlStub {

        RemoteCallbackList<RecordCallback> callbacks;

        RecordBinder(RemoteCallbackList<RecordCallback> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public boolean isRecording() {
            return recording;
        }

        @Override
        public boolean register(RecordCallback callback) {
            return callbacks.register(callback);
        }

        @Override
        public boolean unregister(RecordCallback callback) {
            return callbacks.unregister(callback);
        }

        @Override
        public boolean isFloatWindowShown() {
            return FloatingWindowManager.getInstance(getApplicationContext())
                    .isShown();
        }

        @Override
        public void onRecordEvent(int cmd, long a, boolean b, float c, double d,
                                  String e) {
        }
    }

    /**
     * Static and holding the service weakly, so queued recorder messages do not keep a destroyed
     * service alive. elapsedSeconds counts seconds for the current recording.
     */
    static class RecordHandler extends Handler {
        private WeakReference<RecordService> serviceRef;
        private int elapsedSeconds;

        RecordHandler(RecordService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes: 4 countdown notice, 1 started with obj as the save path, 2 stopped with the
            // save path, 3 tick adding arg1 seconds, -1 error with obj as the message and arg1 as
            // the cause.
            int what = msg.what;

            if (4 == what) {
                Utils.showToast("录屏将在3秒后开始");
            } else if (1 == what) {
                // Each start resets the counter. Ticks of 1 then give 1, 2, 3, and the label shows
                // 00:03.
                elapsedSeconds = 0;
                String savePath = (String) msg.obj;
                if (serviceRef != null && serviceRef.get() != null) {
                    serviceRef.get().recording = true;
                    serviceRef.get().setTouchTrackEnabled(true);
                    serviceRef.get().dispatchCallbacks(what, savePath, 0);
                }
            } else if (2 == what) {
                String savePath = (String) msg.obj;
                elapsedSeconds = -1;
                if (serviceRef != null && serviceRef.get() != null) {
                    serviceRef.get().recording = false;
                    serviceRef.get().setTouchTrackEnabled(false);
                    serviceRef.get().updateTimeText(0);
                    serviceRef.get().jumpToVideoList();
                    serviceRef.get().dispatchCallbacks(what, savePath, 0);
                }
                // The save-path toast is shown even when the service is already gone.
                Utils.showToast("录屏已结束，视频文件保存在："
                        + savePath);
            } else if (3 == what) {
                elapsedSeconds += msg.arg1;
                if (serviceRef != null && serviceRef.get() != null) {
                    serviceRef.get().updateTimeText(elapsedSeconds);
                    serviceRef.get().dispatchCallbacks(what, "",
                            elapsedSeconds);
                }
                AppLog.log("==Record_Time="
                        + elapsedSeconds);
            } else if (-1 == what) {
                String errStr = (String) msg.obj;
                int cause = msg.arg1;

                elapsedSeconds = -1;
                if (serviceRef != null && serviceRef.get() != null) {
                    serviceRef.get().recording = false;
                    serviceRef.get().setTouchTrackEnabled(false);
                    serviceRef.get().updateTimeText(0);
                    // Unchecking fires the box's listener, so the recorder is also told to stop.
                    serviceRef.get().setControllerChecked(false);
                    serviceRef.get().dispatchCallbacks(what, errStr, cause);
                }
                String causeStr = describeError(cause, errStr);
                Utils
                        .showToast("出错啦～，请联系客服反馈问题：（错误原因："
                                + causeStr + "）");
            }
        }

        /**
         * Maps cause -1 to "no recording module" and -2 to "needs root"; every other cause gets
         * the generic "device not supported" text.
         */
        String describeError(int cause, String errStr) {
            String causeStr = "暂时不支持您的设备～";
            switch (cause) {
                case -1:
                    causeStr = "您的设备没有录屏模块~";
                    break;
                case -2:
                    causeStr = "您的设备需求root后才能录屏哦~";
                    break;
            }
            return causeStr;
        }

    }

}
