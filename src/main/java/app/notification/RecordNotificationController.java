/*
 * Keeps the screen-recording notification's custom RemoteViews in step with recorder messages and
 * passes each rebuilt Notification to ScreenRecordManager. The constructor registers the
 * controller as a listener; onMessage changes button labels, icons, visibility and the
 * elapsed-time title on the shared remoteViews, then calls refreshNotification, which goes through
 * buildNotification. remoteViews is created only on the first build, so earlier changes are
 * skipped. Pausing starts a blink loop on a main-looper Handler, driven by handleMessage codes 1,
 * 2 and 3.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.common.io.Api26Helper;

import audio.AudioDevices;

import java.util.LinkedList;
import java.util.List;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.activities.NotificationClickEventHandleActivity;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;

import app.recorder.RecordMessage;
import app.recorder.RecordMessageListener;

import app.recorder.pipeline.MediaUtils;

import androidx.core.app.NotificationCompat;

public final class RecordNotificationController implements RecordMessageListener, Handler.Callback {
    public static volatile RecordNotificationController instance;
    public final Context context;

    /**
     * Captions read once from string resources; updatePauseButton and updateStartButton pick
     * between each pair.
     */
    public final String pauseLabel;
    public final String resumeLabel;
    public final String startLabel;
    public final String finishLabel;

    /**
     * Bound to the main looper with this object as callback, so blink codes 1 to 3 run in
     * handleMessage on the main thread.
     */
    public final Handler handler;

    /**
     * Created on the first buildNotification call and reused afterwards; until then every update
     * is skipped by its null check.
     */
    public RemoteViews remoteViews;

    /**
     * blinking decides whether a tick reschedules itself; blinkOn is the title visibility the next
     * tick applies, true meaning visible.
     */
    public boolean blinking;
    public boolean blinkOn;

    public RecordNotificationController(Context context) {
        this.context = context;

        blinkOn = false;
        blinking = false;

        pauseLabel = context.getString(R.string.notification_pause);
        resumeLabel = context.getString(R.string.notification_resume);
        startLabel = context.getString(R.string.notification_start_record);
        finishLabel = context.getString(R.string.notification_finish_record);


        handler = new Handler(Looper.getMainLooper(), this);

        // From here the controller receives onMessage calls, possibly before any notification has
        // been built.
        ScreenRecordManager.getInstance(context).addListener(this);
    }

    /**
     * Inflates the content layout of an empty test notification and reads the android.R.id.title
     * colour, or, without that view, walks the layout breadth first keeping the last TextView
     * colour that isn't opaque white. The colour counts as light when its RGB distance from black
     * is at least 180; if no TextView qualifies it stays black and the result is false.
     */
    public static boolean isTitleColorLight(Context context) {
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.O) {
            // On API 26 and later the builder needs an existing channel, so a test channel is
            // created first; buildNotification calls this method only below API 26, where this
            // branch is skipped.
            NotificationChannel serviceChannel = Api26Helper.newLowImportanceChannel("Screenshot-test",
                    "ScreenRecorder_spirit_test"
            );
            serviceChannel.setDescription("ScreenRecorder_des_test");
            NotificationManager manager = (NotificationManager) AudioDevices.getNotificationService(context);
            manager.createNotificationChannel(serviceChannel);
        }
        NotificationCompat.Builder builderTest = new NotificationCompat.Builder(context, "Screenshot-test");
        Notification tmp = builderTest.build();

        RemoteViews views = tmp.contentView;
        int layoutId = views.getLayoutId();

        ViewGroup localView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
        int titleColor = 0x000000;
        if (null != localView.findViewById(android.R.id.title)) {
            titleColor = ((TextView) localView.findViewById(android.R.id.title)).getCurrentTextColor();
        } else {
            List<ViewGroup> waitingViews = new LinkedList<ViewGroup>();
            waitingViews.add(localView);
            // Child groups are appended to the queue, and the head is removed once its children
            // are scanned.
            while (waitingViews.size() > 0) {
                ViewGroup currentView = waitingViews.get(0);
                for (int i = 0; i < currentView.getChildCount(); i++) {
                    if (currentView.getChildAt(i) instanceof ViewGroup) {
                        waitingViews.add((ViewGroup) currentView.getChildAt(i));
                    } else if (currentView.getChildAt(i) instanceof TextView) {
                        if (((TextView) currentView.getChildAt(i)).getCurrentTextColor() != 0xffffffff) {
                            titleColor = ((TextView) currentView.getChildAt(i)).getCurrentTextColor();
                        }
                    }
                }
                waitingViews.remove(currentView);
            }
        }

        // Full alpha keeps transparency out of the arithmetic. Example: 0xff757575 has 117 per
        // channel, distance sqrt(3 × 117²) ≈ 202.6, so it counts as light; white gives about
        // 441.7, black 0.
        titleColor = titleColor | 0xff000000;
        int red = Color.red(0xff000000) - Color.red(titleColor);
        int blue = Color.blue(0xff000000) - Color.blue(titleColor);
        int green = Color.green(0xff000000) - Color.green(titleColor);
        double distance = Math.sqrt(red * red + green * green + blue * blue);
        if (distance < 180) {
            return false;
        }
        return true;
    }

    /**
     * Any code other than 1, 3, 7, 9 and 10 returns early without a rebuild. Codes 1, 3 and 10
     * post blink-stop code 2 to the handler, and code 9 posts blink-start code 1.
     */
    @Override
    public final void onMessage(RecordMessage message) {
        int what = message.what;
        if (1 == what) {
            // Start/stop shows the finish caption and icon, and the pause control becomes visible.
            updateStartButton(false);

            // Drop a pending blink start before stopping, so blinking cannot restart afterwards. A
            // tick already queued is dropped by code 2.
            handler.removeMessages(1);
            handler.sendEmptyMessage(2);

            if (null != remoteViews) {
                remoteViews.setViewVisibility(R.id.id_notification_pause_layout, View.VISIBLE);
            }
        } else if (3 == what) {
            // Both buttons return to their start and pause states, blinking stops, the pause
            // control is hidden and the title timer resets.
            updateStartButton(true);
            updatePauseButton(false);

            handler.removeMessages(1);
            handler.sendEmptyMessage(2);

            if (null != remoteViews) {
                remoteViews.setViewVisibility(R.id.id_notification_pause_layout, View.GONE);
            }

            if (null != remoteViews) {
                remoteViews.setTextViewText(R.id.id_notification_title_tv, "00:00");
            }

        } else if (7 == what) {
            // arg1 is the duration given to MediaUtils.formatDuration; the result replaces the
            // title text.
            String time = MediaUtils.formatDuration(message.arg1);
            if (null != remoteViews) {
                remoteViews.setTextViewText(R.id.id_notification_title_tv, time);
            }
        } else if (9 == what) {
            // Pause button switches to the resume caption and icon, then the title starts
            // blinking.
            updatePauseButton(true);

            handler.sendEmptyMessage(1);
        } else if (10 == what) {
            updatePauseButton(false);

            handler.removeMessages(1);
            handler.sendEmptyMessage(2);
        } else {
            return;
        }

        // Each handled code rebuilds the notification once; if remoteViews was still null, this
        // build creates it with the layout's default content.
        refreshNotification();
    }

    /**
     * true shows the resume caption and icon, false the pause ones.
     */
    public final void updatePauseButton(boolean pause) {
        if (null != remoteViews) {
            remoteViews.setTextViewText(R.id.id_notification_pause_tv, pause ? resumeLabel : pauseLabel);
            remoteViews.setImageViewResource(
                    R.id.id_notification_pause_iv, pause ? R.drawable.ic_notification_resume : R.drawable.ic_notification_pause
            );
        }
    }

    public final void updateStartButton(boolean toBeStart) {
        if (null != remoteViews) {
            remoteViews.setTextViewText(R.id.id_notification_start_or_stop_tv, toBeStart ? startLabel : finishLabel);
            remoteViews.setImageViewResource(
                    R.id.id_notification_start_or_stop_iv, toBeStart ?
                            R.drawable.ic_notification_start_record : R.drawable.ic_notification_end_record
            );
        }

    }

    /**
     * Called from onMessage and from blink steps; each call rebuilds the whole Notification from
     * the current remoteViews.
     */
    public final void refreshNotification() {
        Notification notification = buildNotification();

        ScreenRecordManager manager = ScreenRecordManager.getInstance(context);
        manager.updateNotification(notification);
    }

    /**
     * Reuses the shared remoteViews, so later builds keep the text and visibility set by onMessage
     * and handleMessage.
     */
    public final Notification buildNotification() {
        if (null == remoteViews) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_content);

            // The four click intents open one activity and differ only in the
            // notification_clicked_cmd extra 1 to 4. PendingIntent matching ignores extras, so
            // each needs its own request code 0 to 3; with one shared code, FLAG_UPDATE_CURRENT
            // would leave every button sending the last command.
            Intent homeIntent = new Intent(context, NotificationClickEventHandleActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.putExtra("notification_clicked_cmd", 1);
            PendingIntent homePI = PendingIntent.getActivity
                    (context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.id_notification_home_layout, homePI);

            Intent startIntent = new Intent(context, NotificationClickEventHandleActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.putExtra("notification_clicked_cmd", 2);
            PendingIntent startPI = PendingIntent.getActivity
                    (context, 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.id_notification_start_or_stop_layout, startPI);

            Intent videoIntent = new Intent(context, NotificationClickEventHandleActivity.class);
            videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            videoIntent.putExtra("notification_clicked_cmd", 3);
            PendingIntent videoPI = PendingIntent.getActivity
                    (context, 2, videoIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.id_notification_video_layout, videoPI);

            Intent pauseIntent = new Intent(context, NotificationClickEventHandleActivity.class);
            pauseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pauseIntent.putExtra("notification_clicked_cmd", 4);
            PendingIntent pausePI = PendingIntent.getActivity(context, 3, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.id_notification_pause_layout, pausePI);

        }

        boolean oldBuild = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second one, so repeating this on
            // each build keeps a single Screenshot channel.
            NotificationChannel serviceChannel = Api26Helper.newLowImportanceChannel("Screenshot",
                    "ScreenRecorder_spirit"
            );
            serviceChannel.setDescription("ScreenRecorder_des");
            NotificationManager manager = (NotificationManager) AudioDevices.getNotificationService(context);
            manager.createNotificationChannel(serviceChannel);
        }

        // Before channels existed, text colours are chosen to contrast with the system title colour.
        if (oldBuild) {
            // The test layout is inflated once per text view; light titles get white text, dark
            // ones black.
            remoteViews.setTextColor(R.id.id_notification_title_tv, isTitleColorLight(context) ? Color.WHITE : Color.BLACK);
            remoteViews.setTextColor(R.id.id_notification_start_or_stop_tv, isTitleColorLight(context) ? Color.WHITE : Color.BLACK);
            remoteViews.setTextColor(R.id.id_notification_pause_tv, isTitleColorLight(context) ? Color.WHITE : Color.BLACK);
            remoteViews.setTextColor(R.id.id_notification_home_tv, isTitleColorLight(context) ? Color.WHITE : Color.BLACK);
            remoteViews.setTextColor(R.id.id_notification_video_tv, isTitleColorLight(context) ? Color.WHITE : Color.BLACK);
        }

        // The decorated custom-view style is used only when this system property is empty and the
        // platform is API 26 or later; otherwise style stays null.
        boolean isNotMIUI = TextUtils.isEmpty(system.SystemProps.get("ro.miui.ui.version.name"));
        NotificationCompat.Style style = null;
        if (isNotMIUI && !oldBuild) {
            style = new NotificationCompat.DecoratedCustomViewStyle();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Screenshot");
        builder.setSmallIcon(R.drawable.ic_app_icon_notification);
        builder.setContent(remoteViews);
        // Only the first post alerts, so rebuilds from duration updates and 500 ms blink ticks
        // update silently.
        builder.setOnlyAlertOnce(true);
        builder.setColor(context.getResources().getColor(R.color.gc_main));
        // setStyle links the style to the builder; a null style is stored as it is.
        builder.setStyle(style);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setAutoCancel(true);
        return builder.build();
    }

    /**
     * Code 1 sets blinking and schedules the first tick 500 ms later; code 3 is the tick,
     * rescheduling itself while blinking holds; code 2 stops it and leaves the title visible. From
     * blinkOn false the first tick hides the title and the next shows it, a one-second period.
     * Returns true only for these three codes.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        boolean handled = false;

        int what = msg.what;
        if (1 == what) {
            blinking = true;
            this.handler.sendEmptyMessageDelayed(3, 500);

            handled = true;
        } else if (2 == what) {
            blinking = false;
            // Drops a queued tick, so a code 1 soon after cannot leave it running beside a new one.
            this.handler.removeMessages(3);
            // Resets the phase, so the next blink run begins by hiding the title.
            blinkOn = false;
            if (null != remoteViews) {
                remoteViews.setViewVisibility(R.id.id_notification_title_tv, View.VISIBLE);
                refreshNotification();
            }

            handled = true;
        } else if (3 == what) {
            // Code 2 drops a queued tick and clears blinking, so no tick reschedules after it,
            // which ends the loop.
            if (blinking) {
                if (null != remoteViews) {
                    remoteViews.setViewVisibility(R.id.id_notification_title_tv, blinkOn ? View.VISIBLE : View.INVISIBLE);
                    refreshNotification();
                }

                blinkOn = !blinkOn;
                // Re-posts code 3 for the next tick in 500 ms.
                this.handler.sendEmptyMessageDelayed(msg.what, 500);
            }

            handled = true;
        }


        return handled;
    }

}
