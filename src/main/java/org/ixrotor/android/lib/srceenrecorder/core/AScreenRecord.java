/*
 * Sets up a screen recording from a RecordConfig and reports its progress to a hosting service.
 * getInstance lazily creates one shared ScreenRecordImpl. initConfig fills in width, height,
 * bitrate, dpi, frame rate and a ".mp4.tmp" output path, using the screen's size where the config
 * gives none. TimerHandler turns a tick posted every second into a what-3 progress message.
 * dispatchMessage turns that message, and the ones built by sendSaved and sendError, into
 * ServiceCommands that the host sends to its client. RotationReceiver tells the registered
 * OrientationListeners about configuration changes until release unregisters it.
 */
package org.ixrotor.android.lib.srceenrecorder.core;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import ha.DisplayHelper;
import i8.Logger;
import q9.ServiceCommand;
import u9.ScreenSizeProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AScreenRecord {
   /**
    * Volatile so that the double-checked locking in getInstance never hands out a reference to a
    * half-built instance.
    */
   public static volatile org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordImpl sInstance;
   public boolean started;
   public Context context;
   public org.ixrotor.android.lib.srceenrecorder.core.RecordConfig config;
   public RecordHost host;
   public static String defaultSavePath;
   /**
    * The constructor sets width, height, dpi and bitrate to -1, and initConfig replaces any value
    * of zero or below with one taken from the screen or a default.
    */
   public int width;
   public int height;
   public int dpi;
   public int bitrate;
   public int frameRate;
   /**
    * Stays 0 unless the config asks for 1 or 2, because the automatic branch of initConfig never
    * assigns it.
    */
   public int orientation;
   public String outputPath;
   public MediaProjection projection;
   public ExecutorService executor;
   public volatile AtomicBoolean running;
   public TimerHandler timer;
   public volatile boolean paused;
   public volatile boolean elapsed;
   /**
    * Holds OrientationListener objects, which RotationReceiver casts each entry to while
    * iterating.
    */
   public HashSet listeners;
   public boolean receiverRegistered;
   public RotationReceiver rotationReceiver;

   // Continues ticking on top of the time accumulated so far.
   public void startTimer() {
      // Leaves accumulatedTime untouched, so reported progress is the earlier total plus the time
      // since this call. The first tick is due one second later on the uptime clock.
      TimerHandler handler = this.timer;
      handler.running = true;
      handler.startTime = System.currentTimeMillis();
      Message tick = Message.obtain();
      tick.what = 12;
      handler.nextTickTime = SystemClock.uptimeMillis() + 1000L;
      handler.sendMessageAtTime(tick, handler.nextTickTime);
   }

   /**
    * Adds the wall time since the last start to the total before stopping: started at 10000 and
    * paused at 13500 adds 3500 ms. Removing the pending what-12 message stops further ticks.
    */
   public void pauseTimer() {
      TimerHandler handler = this.timer;
      handler.accumulatedTime += System.currentTimeMillis() - handler.startTime;
      handler.running = false;
      handler.removeMessages(12);
   }

   // Starts ticking from zero.
   public final void resumeTimer() {
      TimerHandler handler = this.timer;
      handler.running = true;
      handler.accumulatedTime = 0L;
      handler.startTime = System.currentTimeMillis();
      Message tick = Message.obtain();
      tick.what = 12;
      handler.nextTickTime = SystemClock.uptimeMillis() + 1000L;
      handler.sendMessageAtTime(tick, handler.nextTickTime);
   }

   /**
    * Stops the timer and clears the total, so the next start counts from zero.
    */
   public final void resetTimer() {
      TimerHandler handler = this.timer;
      handler.running = false;
      handler.accumulatedTime = 0L;
      handler.removeMessages(12);
   }

   /**
    * Example: XHIGH gives 1080x1920 at 4,000,000 bps, and an unlisted quality gives 320x640 at
    * 1,000,000. DEPEND_SCREEN_SIZE keeps the config's own sizes, and any of them at zero or below
    * falls back to the screen.
    */
   public final void initConfig() {
      if(this.config == null) {
         this.config = new RecordConfig();
         RecordConfig newConfig = this.config;
         newConfig.quality = RecordConfig.detectQuality(this.context);
      }

      RecordConfig currentConfig = this.config;
      RecordConfig.VideoQuality xhigh = RecordConfig.VideoQuality.XHIGH;
      RecordConfig.VideoQuality quality = currentConfig.quality;
      if(xhigh == quality) {
         currentConfig.width = 1080;
         currentConfig.height = 1920;
         currentConfig.bitrate = 4000000;
      } else if(RecordConfig.VideoQuality.HIGH == quality) {
         currentConfig.width = 720;
         currentConfig.height = 1280;
         currentConfig.bitrate = 2000000;
      } else if(RecordConfig.VideoQuality.STANDARD == quality) {
         currentConfig.width = 480;
         currentConfig.height = 800;
         currentConfig.bitrate = 1200000;
      } else if(RecordConfig.VideoQuality.DEPEND_SCREEN_SIZE == quality) {
         ;
      } else {
         currentConfig.width = 320;
         currentConfig.height = 640;
         currentConfig.bitrate = 1000000;
      }

      this.width = currentConfig.width;
      this.height = currentConfig.height;
      this.bitrate = currentConfig.bitrate;
      this.dpi = currentConfig.dpi;
      this.frameRate = currentConfig.frameRate;
      // Drop the cached screen info so it is measured again.
      ScreenSizeProvider.cachedInfo = null;
      this.width = this.width <= 0?ScreenSizeProvider.get(this.context).width:this.width;
      this.height = this.height <= 0?ScreenSizeProvider.get(this.context).height:this.height;
      RecordConfig orientationConfig = this.config;
      boolean isPortrait;
      // For orientation 1 or 2 the sizes are read from the config again, so the screen fallback
      // above does not carry into these two branches. Orientation 2 swaps them.
      if(1 == orientationConfig.orientation) {
         this.width = orientationConfig.width;
         this.height = orientationConfig.height;
         this.orientation = 1;
      } else if(2 == orientationConfig.orientation) {
         this.width = orientationConfig.height;
         this.height = orientationConfig.width;
         this.orientation = 2;
      } else {
         if(ScreenSizeProvider.get(this.context).height > ScreenSizeProvider.get(this.context).width) {
            isPortrait = true;
         } else {
            isPortrait = false;
         }

         // Match the video's aspect to the screen's current orientation.
         if(isPortrait && this.width > this.height || !isPortrait && this.width < this.height) {
            int tmp = this.width;
            this.width = this.height;
            this.height = tmp;
         }
      }

      this.dpi = this.dpi <= 0?ScreenSizeProvider.get(this.context).densityDpi:this.dpi;
      // With no bitrate from the config or the quality table, 4,000,000 bps is used.
      this.bitrate = this.bitrate <= 0?4000000:this.bitrate;
      RecordConfig pathConfig = this.config;
      String saveDir = pathConfig.savePath;
      String fileName = pathConfig.fileName;
      if(TextUtils.isEmpty(saveDir)) {
         saveDir = defaultSavePath;
      }

      if(TextUtils.isEmpty(fileName)) {
         // The file name comes from the current time down to the second, so two recordings started
         // in the same second get the same name.
         fileName = (new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss")).format(Long.valueOf(System.currentTimeMillis()));
      }

      (new File(saveDir)).mkdirs();
      // Avoids a doubled separator. The default directory ends in "/sr/", giving
      // ".../sr/<name>.mp4.tmp".
      if(saveDir.endsWith(File.separator)) {
         this.outputPath = saveDir + fileName + ".mp4.tmp";
      } else {
         this.outputPath = saveDir + File.separator + fileName + ".mp4.tmp";
      }
   }

   // Forwards recorder events to the hosting service.
   public final void dispatchMessage(Message message) {
      RecordHost currentHost = this.host;
      if(currentHost != null) {
         // The host must be a ScreenRecordService, or this cast throws ClassCastException. Any
         // unhandled what value is ignored.
         ScreenRecordService service = (ScreenRecordService) currentHost;
         int what = message.what;
         if(what == 1) {
            service.elapsedTime = 0L;
            service.sendCommand(service.clientId, ServiceCommand.of(1));
         } else if(what == 2) {
            service.elapsedTime = 0L;
            int clientId = service.clientId;
            Object path = message.obj;
            ServiceCommand command = ServiceCommand.obtain();
            command.type = 3;
            command.obj = path;
            service.sendCommand(clientId, command);
         } else if(what == 3) {
            service.elapsedTime = message.arg1;
            int clientId = service.clientId;
            int arg1 = message.arg1;
            int arg2 = message.arg2;
            ServiceCommand command = ServiceCommand.obtain();
            command.type = 7;
            command.arg1 = arg1;
            command.arg2 = arg2;
            service.sendCommand(clientId, command);
         } else if(what == 5) {
            service.isForeground = true;
            int clientId = service.clientId;
            if(service.notification == null) {
               // The notification is asked of the client's callback only while none is cached. If
               // the call fails it is logged and null is stored, so a later what-5 message asks
               // again.
               RecordCallback callback = service.callbacks.get(service.clientId);
               Notification notification = null;
               if(callback != null) {
                  try {
                     notification = callback.getNotification();
                  } catch (RemoteException e) {
                     Logger.error(e);
                  }
               }
               service.notification = notification;
            }
            service.showNotification(clientId, 579023, service.notification);
         } else if(what == -1) {
            // An error goes to the client as command type -1, with its code in arg1 and its text.
            ServiceCommand command = ServiceCommand.obtain();
            command.type = -1;
            command.arg1 = message.arg1;
            command.obj = message.obj;
            service.sendCommand(service.clientId, command);
         }
      }
   }

   /**
    * Listens for configuration changes. The flag lets release unregister only a receiver that was
    * registered.
    */
   public void registerRotationReceiver(int mode, long time) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
      this.context.registerReceiver(this.rotationReceiver, filter);
      this.receiverRegistered = true;
   }

   public final void renameTmpFile() {
      if(this.outputPath != null && this.outputPath.endsWith(".tmp")) {
         // String.replace removes every ".tmp" in the path: "/sr/a.mp4.tmp" becomes "/sr/a.mp4".
         // The path is then updated to the new name.
         String finalPath = this.outputPath.replace(".tmp", "");
         (new File(this.outputPath)).renameTo(new File(finalPath));
         this.outputPath = finalPath;
      }
   }

   public abstract boolean prepareRecorder();

   /**
    * Hook that does nothing here. Subclasses may override it.
    */
   public void onStopped() {}

   /**
    * The error goes through the what -1 branch with code -1 in arg1.
    */
   public final void sendError(String error) {
      Message msg = Message.obtain();
      msg.obj = error;
      msg.arg1 = -1;
      msg.what = -1;
      dispatchMessage(msg);
   }

   /**
    * Reports whatever outputPath holds at the time of the call, whether that is the ".tmp" name or
    * the renamed one.
    */
   public final void sendSaved() {
      String path = this.outputPath;
      Message msg = Message.obtain();
      msg.obj = path;
      msg.what = 2;
      dispatchMessage(msg);
   }

   /**
    * Clears the listeners and unregisters the receiver if it is registered. The executor and
    * projection are left as they are.
    */
   public void release() {
      this.listeners.clear();
      if(this.receiverRegistered) {
         this.context.unregisterReceiver(this.rotationReceiver);
         this.receiverRegistered = false;
      }

   }

   static {
      defaultSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sr/";

   }

   public AScreenRecord(Context
                        context) {
      this.context = context;
      this.width = this.height = this.dpi = this.bitrate = -1;
      this.outputPath = null;
      this.projection = null;
      // The cached pool creates threads as needed and reuses idle ones.
      this.executor = Executors.newCachedThreadPool();
      this.running = new AtomicBoolean(false);
      this.timer = new TimerHandler(this);
      this.paused = false;
      this.elapsed = false;
      this.receiverRegistered = false;
      this.listeners = new HashSet();
      this.rotationReceiver = new RotationReceiver();
   }

   /**
    * Only the context from the first call is used. Later calls return the same instance and ignore
    * their argument.
    */
   public static AScreenRecord getInstance(Context context) {
      if (sInstance == null) {
         synchronized(AScreenRecord.class) {
            if (sInstance == null) {
               sInstance = new org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordImpl(context);
            }
         }
      }

      return sInstance;
   }
/**
 * Created without a Looper argument, so it binds to the looper of the thread that builds the
 * recorder. That thread must have one, or Handler throws.
 */
public static final class TimerHandler extends Handler {
   public volatile long accumulatedTime;
   public volatile long startTime;
   public volatile long nextTickTime;
   public volatile boolean running;
   public final AScreenRecord owner;

   public TimerHandler(AScreenRecord owner) {
      this.owner = owner;
   }

   // Reports the elapsed recording time once a second.
   @Override
   public final void handleMessage(Message message) {
      // Checking running drops a tick that is handled after the timer was stopped.
      if(message.what == 12 && this.running) {
         Message progress = Message.obtain();
         progress.what = 3;
         // Example: started at 1000, now 4000, with 2500 already accumulated, gives 5500 ms. The
         // value is cast to int.
         progress.arg1 = (int)(System.currentTimeMillis() - this.startTime + this.accumulatedTime);
         progress.arg2 = 0;
         owner.dispatchMessage(progress);
         // Checked again after the dispatch, so if running was cleared meanwhile no further tick
         // is scheduled.
         if(!this.running) {
            return;
         }

         Message tick = Message.obtain();
         tick.what = 12;
         // Each tick is scheduled one second after this handling rather than on a fixed grid, so
         // any handling time pushes the later ticks back.
         this.nextTickTime = SystemClock.uptimeMillis() + 1000L;
         this.sendMessageAtTime(tick, this.nextTickTime);
      }

   }
}
/**
 * Has no methods of its own. dispatchMessage casts it to ScreenRecordService.
 */
public interface RecordHost {

}
/**
 * Does not allow binding, since onBind returns null.
 */
public static class TimerService extends Service {
   @Override
   public final IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public final int onStartCommand(Intent intent, int flags, int startId) {
      // Not sticky, so the system does not recreate the service after killing it.
      return START_NOT_STICKY;
   }

   @Override
   public final void onCreate() {
      super.onCreate();
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
   }
}

public interface OrientationListener {
   /**
    * Receives the display's current rotation together with the recorder's orientation field (0, 1
    * or 2).
    */
   void onRotationChanged(int rotation, int orientation);
}
/**
 * An inner class, so it can reach the outer recorder's listeners and context. The display rotation
 * is read each time a broadcast arrives, and null entries in the listener set are skipped.
 */
public final class RotationReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      if(intent != null) {
         if("android.intent.action.CONFIGURATION_CHANGED".equals(intent.getAction())) {
            AScreenRecord record = AScreenRecord.this;
            int rotation = DisplayHelper.getWindowManager(record.context).getDefaultDisplay().getRotation();
            Iterator iterator = record.listeners.iterator();

            while(iterator.hasNext()) {
               AScreenRecord.OrientationListener listener = (AScreenRecord.OrientationListener)iterator.next();
               if(listener != null) {
                  listener.onRotationChanged(rotation, record.orientation);
               }
            }
         }

      }
   }

}
}
