/*
 * Base for the screen recorder, with a lazily created shared ScreenRecordSession. prepareConfig
 * turns a RecordConfig into the final width, height, bit rate, frame rate and a .mp4.tmp output
 * path, and finishOutputFile later drops the .tmp suffix. The timer methods drive
 * RecordTimerHandler, whose ticks come back through dispatchMessage. dispatchMessage forwards
 * events as RecordMessages to the client through the service, which it casts to
 * ScreenRecordService. release clears tasks and unregisters the configuration receiver that
 * registerConfigReceiver added.
 */
package app.recorder;

import android.app.Notification;
import android.content.Context;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import app.receiver.ConfigChangeReceiver;

import app.display.ScreenMetrics;

import app.log.AppLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordService;

public abstract class ScreenRecorder
{
	/**
	 * Default output directory on external storage, used when config.directory is empty.
	 */
	public static final String recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sr/";
	public MediaProjection mediaProjection;
	public ServiceHost service;
	public volatile boolean starting;
	public volatile boolean stopping;
	public final RecordTimerHandler timer;
	public final Context context;
	public volatile AtomicBoolean running;
	/**
	 * Cleared by release.
	 */
	public final HashSet tasks;
	public final ConfigChangeReceiver configReceiver;
	public boolean projectionActive;
	public final ExecutorService executor;
	public boolean receiverRegistered;
	public int frameRate;
	public int bitRate;
	public RecordConfig config;
	public String outputPath;
	public int orientation;
	public int audioSource;
	public int width;
	public int height;
    
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built session.
     */
    public static volatile ScreenRecordSession instance;
		
	public ScreenRecorder(final Context context){
		this.context = context;
		tasks = new HashSet();
		// A value of -1 marks width, height, frame rate and bit rate as not yet derived.
		width = -1;
		height = -1;
		frameRate = -1;
		this.bitRate = -1;
		executor = Executors.newCachedThreadPool();
		timer = new RecordTimerHandler(this);
		mediaProjection = null;
		outputPath = null;
		configReceiver = new ConfigChangeReceiver(this, 5);
		receiverRegistered = false;
		stopping = false;
		running = new AtomicBoolean(false);
		starting = false;
	}
	/**
	 * Double-checked locking: only the first caller's Context builds the session, and later
	 * contexts are ignored.
	 */
	public static ScreenRecorder getInstance(final Context ctx){
		if (ScreenRecorder.instance == null) {
			synchronized (ScreenRecorder.class) {
				if (ScreenRecorder.instance == null) {
					ScreenRecorder.instance = new ScreenRecordSession(ctx);
				}
			}
		}
		return ScreenRecorder.instance;
	}
	public abstract boolean isPaused();
	public abstract void pause();
	public abstract void onStop();
	
	public final void finishOutputFile(){
		String name = outputPath;
		// Only a path ending in .tmp is renamed; for example, /sr/a.mp4.tmp becomes /sr/a.mp4 and
		// outputPath takes the new name.
		if (name!=null && name.endsWith(".tmp")) {
			final String finalPath = name.substring(0, name.length() - ".tmp".length());
			new File(name).renameTo(new File(finalPath));
			name = finalPath;
			outputPath = name;
		}
	}
	
	/**
	 * Derives width, height, bitRate, frameRate and outputPath from config. With no config it builds one
	 * from the detected screen quality.
	 */
	public final void prepareConfig(){
		if (config==null) {
			config = new RecordConfig();
			// A config created here carries only the detected quality, so the other fields keep
			// their defaults, including audioSource 1.
			config.quality = RecordConfig.detectQuality(context);
		}
		RecordQuality quality = config.quality;
		if (RecordQuality.XHIGH==quality) { 
			config.width = 1080;
			config.height = 1920;
			config.bitRate = 4000000;
		}
		else if (RecordQuality.HIGH==quality) {
			config.width = 720;
			config.height = 1280;
			config.bitRate = 2000000;
		}
		else if (RecordQuality.STANDARD==quality) {
			config.width = 480;
			config.height = 800;
			config.bitRate = 1200000;
		}
		else if (RecordQuality.DEPEND_SCREEN_SIZE!=quality) {
			config.width = 320;
			config.height = 640;
			config.bitRate = 1000000;
		}
		int innerW = config.width;
		width = innerW;
		int innerH = config.height;
		height = innerH;
		bitRate = config.bitRate;
		frameRate = config.frameRate;
		audioSource = config.audioSource;
		ScreenMetrics.cache = null;
		// A size of 0 or less, such as DEPEND_SCREEN_SIZE with no size set, falls back to the
		// screen's measured size.
		if (innerW<=0) {
			width = ScreenMetrics.of(context).width;
		}
		if (innerH<=0) {
			height = ScreenMetrics.of(context).height;
		}
		int orient = config.orientation;
		// Orientations 1 and 2 take the width and height above (the config's, or the screen's
		// fallback) as given; 2 swaps them.
		if (1==orient) {
			orientation = 1;
		}
		else if (2==orient){
			int w2 = width;
			width = height;
			height = w2;
			orientation = 2;
		}
		else{
			// Swaps so the long side follows the screen. A 1080x2400 screen with width=1920 and height=1080
			// gives width=1080 and height=1920.
			boolean isLand = ScreenMetrics.of(context).height > ScreenMetrics.of(context).width;
			if (isLand && width > height || !isLand && width < height){
				int w3 = height;
				height = width;
				width = w3;
			}
		}
		// A frame rate of 0 or less takes the screen's rate, and a bit rate of 0 or less becomes
		// 4,000,000.
		if (frameRate<=0) {
			frameRate = ScreenMetrics.of(context).frameRate;
		}
		if (bitRate<=0) {
			bitRate = 4000000;
		}

		String dir = config.directory;
		String filename = config.fileName;
		if (TextUtils.isEmpty((CharSequence)dir)) {
			dir = recordDir;
		}
		if (TextUtils.isEmpty((CharSequence)filename)) {
			// With no file name given, the name is built from the current time in the pattern
			// shown, in the default time zone.
			filename = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(System.currentTimeMillis());
		}
		// The result of mkdirs is not checked, and an existing directory is left as it is.
		new File(dir).mkdirs();
		final String separator = File.separator;
		if (!dir.endsWith(separator)) {
			dir = dir + separator;
		}
		// For example, directory /sdcard/sr and name clip give /sdcard/sr/clip.mp4.tmp.
		outputPath = dir+filename+".mp4.tmp";
	}
	/**
	 * Resets startTime but leaves pausedDuration as it is; the first tick arrives one second after
	 * the call.
	 */
	public void startTimer(){
		timer.recording = true;
		timer.startTime = System.currentTimeMillis();
		final Message obtain = Message.obtain();
		obtain.what = 12;
		timer.nextTickTime = SystemClock.uptimeMillis() + 1000;
		timer.sendMessageAtTime(obtain, timer.nextTickTime);
	}
	public final void sendError(int arg1, String msg){
		final Message msgObtain = Message.obtain();
		msgObtain.obj = msg;
		msgObtain.arg1 = arg1;
		msgObtain.what = -1;
		dispatchMessage(msgObtain);
	}
	public final void dispatchMessage(Message msg){
		ScreenRecordService service;
		// With no service attached, every event is dropped.
		if (this.service==null) return;
		service = (ScreenRecordService)this.service;
		// Events are mapped to client codes: local 1 goes to client 1, 2 goes to 3 carrying obj, 3
		// (the timer tick) goes to 7 carrying the elapsed time, and 5 starts the foreground
		// notification.
		switch (msg.what) {
			case 1:{
				service.recordDuration = 0;
				int clientId = service.clientId;
				RecordMessage rMsg = RecordMessage.obtain();
				rMsg.what = 1;
				service.dispatchMessage(clientId, rMsg);
				break;
			}
			case 2:{
				service.recordDuration = 0;
				int clientId = service.clientId;
				RecordMessage rMsg = RecordMessage.obtain();
				rMsg.what = 3;
				rMsg.obj = msg.obj;
				service.dispatchMessage(clientId, rMsg);
				break;
			}
			case 3:{
				// Ticks store the elapsed milliseconds as the service's recordDuration and forward
				// it in arg1.
				service.recordDuration = msg.arg1;
				int clientId = service.clientId;
				RecordMessage rMsg = RecordMessage.obtain();
				rMsg.what = 7;
				rMsg.arg1 = msg.arg1;
				rMsg.arg2 = msg.arg2;
				service.dispatchMessage(clientId, rMsg);
				break;
			}
			case 5:{
				service.foregroundAllowed = true;
				int clientId = service.clientId;
				Notification notification = null;
				// The client is asked for the notification only while none is cached. A
				// RemoteException or a missing client leaves it null, so the next event asks
				// again.
				if (service.pendingNotification==null) {
					
					ScreenRecordClient binderClient = (ScreenRecordClient) service.clientRegistry.getBinder(service.clientId);
					if (binderClient!=null) {
						try {
							notification = binderClient.getNotification();
						}
						catch (RemoteException re) {
							AppLog.log(re);
						}
					}
					service.pendingNotification = notification;
				}
				service.startForegroundNotification(clientId, 579023, service.pendingNotification);
				break;
			}
		}
	}
	
	/**
	 * Sets receiverRegistered so that release knows the receiver needs unregistering.
	 */
	public void registerConfigReceiver(int clientId, long delayMillis){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		context.registerReceiver(configReceiver, intentFilter);
		receiverRegistered = true;
	}
	public final void pauseTimer(){
		timer.recording = false;
		timer.pausedDuration = 0;
		// Removing queued what-12 ticks ends the chain, and with recording false a tick already
		// running won't reschedule.
		timer.removeMessages(12);
	}
	public final void resumeTimer(){
		timer.recording = true;
		timer.pausedDuration = 0;
		// Elapsed time restarts from the resume: resuming at 20000 ms means the tick at 21000
		// reports 1000.
		timer.startTime = System.currentTimeMillis();
		final Message obtain = Message.obtain();
		obtain.what = 12;
		timer.nextTickTime = SystemClock.uptimeMillis() + 1000;
		timer.sendMessageAtTime(obtain, timer.nextTickTime);
	}
	
	public void release(){
		tasks.clear();
		// Unregistering only when the flag is set avoids unregistering a receiver that was never
		// registered.
		if (receiverRegistered) {
			context.unregisterReceiver(configReceiver);
			receiverRegistered = false;
		}
	}
}
