/*
 * Runs work on a given looper's thread for three owners chosen by kind: share requests for
 * ShareManager, queued RecordMessages for ScreenRecordManager, and numbered commands for
 * ScreenRecordService. The service commands drive the ScreenRecorder singleton and the floating
 * controller, whose views are stored on the service: showFloatView fills those fields and
 * dismissFloatView clears them, and sendToClient reports pause and resume back to the client.
 */
package androidx.core.view;

import android.app.Notification;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import app.floatwindow.FloatingView;
import app.floatwindow.FloatingWindowManager;
import app.recorder.RecordConfig;
import app.recorder.RecordMessage;
import app.recorder.RecordToggleListener;
import app.recorder.ScreenRecorder;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordService;

/**
 * The app's message handlers, by kind: 3 runs ShareManager's shares on the main thread, 4 delivers ScreenRecordManager's messages on the main thread,
 * 5 runs ScreenRecordService's commands (posted by ServerStub) on the main thread.
 */
public final class MainThreadHandler extends Handler {
    /**
     * Cast to the class its kind expects inside handleMessage; a mismatched pair fails with
     * ClassCastException.
     */
    public final Object owner;
    public final int kind;

    public MainThreadHandler(Object owner, Looper looper, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (kind) {
            case 3: // ShareManager: a share asked for off the main thread, run on it
                if (msg.what == 1) {
                    // Expects a three-element array in the order context, string, ShareParams,
                    // matching the casts below.
                    Object[] args = (Object[]) msg.obj;
                    ((app.share.ShareManager) owner).share((android.content.Context) args[0], (String) args[1],
                            (app.share.ShareParams) args[2]);
                }
                break;
            case 4:
                // Only what 0 is forwarded; other codes are dropped for this kind.
                if (msg.what == 0) {
                    ((ScreenRecordManager) owner).sendMessageReal((RecordMessage) msg.obj);
                }
                break;
            case 5:
                handleServiceCommand((ScreenRecordService) owner, msg);
                break;
            default:
                break;
        }
    }

    private static void handleServiceCommand(ScreenRecordService service, Message msg) {
        ScreenRecorder recorder = ScreenRecorder.getInstance(service);
        switch (msg.what) {
            case 1: // start recording with the client's config
                recorder.config = (RecordConfig) msg.obj;
                // The config is set on the recorder before registerConfigReceiver runs, with arg1
                // and a zero long.
                recorder.registerConfigReceiver(msg.arg1, 0L);
                break;
            case 2: // stop recording
                recorder.release();
                break;
            case 3: // show the floating controller, arg2 = its layout
                showFloatView(service, msg.arg2);
                break;
            case 4: // go foreground with the client's notification
                service.startForegroundNotification(msg.arg1, msg.arg2, (Notification) msg.obj);
                break;
            case 5: // hide the floating controller
                dismissFloatView(service);
                break;
            case 6: // mirror a client message on the floating controller
                RecordMessage copy = (RecordMessage) msg.obj;
                service.updateUi(copy);
                // The message is recycled after updateUi, so nothing may keep it past that call.
                copy.recycle();
                break;
            case 7: // re-post the notification
                service.postNotification(msg.arg1, msg.arg2, (Notification) msg.obj);
                break;
            case 8: // resume a paused recording
                // Both guards make repeats harmless: resume acts only on a running, paused
                // recording, and the client hears 10 only when it did.
                if (recorder.running.get() && recorder.isPaused()) {
                    recorder.startTimer();
                    sendToClient(service, 10);
                }
                break;
            case 9: // pause a running recording
                // Mirror of case 8: the client hears 9 only when a running recording was actually
                // paused.
                if (recorder.running.get() && !recorder.isPaused()) {
                    recorder.pause();
                    sendToClient(service, 9);
                }
                break;
            default:
                break;
        }
    }

    private static void sendToClient(ScreenRecordService service, int what) {
        RecordMessage message = RecordMessage.obtain();
        message.what = what;
        // Addressed to the service's stored clientId; the message carries only its what code.
        service.dispatchMessage(service.clientId, message);
    }

    private static void showFloatView(ScreenRecordService service, int layoutId) {
        FloatingWindowManager manager = FloatingWindowManager.getInstance(service);
        // Nothing happens when a controller is already shown or the overlay permission is missing,
        // so repeated show commands add at most one view.
        if (service.floatView != null || !manager.romAdapter.hasPermission(service)) {
            return;
        }
        FloatingView floatingView = manager.getFloatingView();
        // Inflated against floatingView for its layout parameters but not attached; it is added
        // only after its widgets are set up.
        View view = LayoutInflater.from(service).inflate(layoutId, floatingView, false);
        service.floatView = view;
        service.timeText = view.findViewById(R.id.id_float_controller_time_tv);
        service.recordIndicatorView = view.findViewById(R.id.id_float_controller_indicator_iv);
        service.recordCheckBox = view.findViewById(R.id.id_float_controller_record_cb);
        service.pauseCheckBox = view.findViewById(R.id.id_float_controller_pause_cb);
        ScreenRecorder recorder = ScreenRecorder.getInstance(service);
        boolean running = recorder.running.get();
        // The widgets take the current state before their listeners are attached.
        service.recordCheckBox.setChecked(running);
        service.pauseCheckBox.setChecked(running && recorder.isPaused());
        service.recordIndicatorView.setVisibility(running ? View.VISIBLE : View.GONE);
        // The time text starts from the duration already recorded, not zero.
        service.timeText.setText(app.recorder.pipeline.MediaUtils.formatDuration(service.recordDuration));
        service.recordCheckBox.setOnCheckedChangeListener(new RecordToggleListener(service, 0));
        service.pauseCheckBox.setOnCheckedChangeListener(new RecordToggleListener(service, 1));
        floatingView.addView(view);

        // Window parameters are built with the density helper's top inset and kept on the floating
        // view before it is added to the window manager.
        WindowManager.LayoutParams params = FloatingWindowManager.overlayParams(0,
                app.display.DensityUtil.getInstance(service).topInset);
        floatingView.setParams(params);
        FloatingWindowManager.getWindowManager(service).addView(floatingView, params);
        floatingView.setIsShowing(true);
        // While the controller shows, updateUi mirrors messages on it.
        manager.controllerHidden = false;
    }

    private static void dismissFloatView(ScreenRecordService service) {
        FloatingWindowManager manager = FloatingWindowManager.getInstance(service);
        // The flag is set before the null check so mirroring stops even when no view is up.
        manager.controllerHidden = true;
        if (service.floatView == null) {
            return;
        }
        manager.remove(service);
        // Animations on the time text are cleared before the reference is dropped.
        service.timeText.clearAnimation();
        // Nulling floatView lets a later show command pass its guard and build a fresh controller;
        // the widget fields go with it.
        service.floatView = null;
        service.timeText = null;
        service.recordIndicatorView = null;
        service.recordCheckBox = null;
        service.pauseCheckBox = null;
    }
}
