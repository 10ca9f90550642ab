package app.recorder.pipeline;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import app.recorder.ScreenRecorder;
import app.surface.SurfaceCaptureThread;
import app.surface.SurfaceProcessor;

import java.io.IOException;

/**
 * Video track: the projection mirrors the screen into a VirtualDisplay whose Surface feeds the
 * SurfaceProcessor, which draws each frame (rotated for the orientation) into the AVC encoder's
 * input surface. Runs its set-up on the start task's thread and ends that thread's looper when done.
 */
public final class VideoTrackWorker extends TrackWorker {
    public final Context context;
    public final MediaProjection mediaProjection;
    public final int width;
    public final int height;
    public final int frameRate;
    public final int orientation;

    public volatile VirtualDisplay virtualDisplay;
    public volatile Surface surface;
    public SurfaceProcessor processor;
    public Looper looper;

    public VideoTrackWorker(Context context, MediaProjection mediaProjection, int width, int height, int frameRate,
                            int orientation) {
        this.context = context;
        this.mediaProjection = mediaProjection;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.orientation = orientation;
    }

    @Override
    public int trackType() {
        return 0;
    }

    @Override
    public void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, ScreenRecorder.getInstance(context).bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Surface inputSurface = codec.createInputSurface();
        codec.start();

        processor = new SurfaceProcessor(width, height);
        processor.outputSurface = inputSurface;
        SurfaceCaptureThread captureThread = processor.captureThread;
        // The renderer takes the current rotation when it is built.
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        captureThread.pendingRotation = new int[] {rotation, orientation};
        processor.start();
        synchronized (captureThread.startLock) {
            long deadline = System.currentTimeMillis() + 3000;
            while (captureThread.eglWindow == null && captureThread.running && System.currentTimeMillis() < deadline) {
                try {
                    captureThread.startLock.wait(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (captureThread.eglWindow == null) {
            throw new IllegalStateException("screen capture surface not ready");
        }
        processor.state = 0;
        surface = captureThread.surface;
        mediaProjection.registerCallback(new ProjectionStopCallback(this), null);
        // A null handler delivers the display callbacks on this (the start task's) looper.
        looper = Looper.myLooper();
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder", width, height,
                context.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, new VirtualDisplayCallback(this), null);
    }

    @Override
    public void startThread() {
        super.startThread();
        // Frames come from the display, so the encoder can be drained at once.
        setCommand(2);
    }

    @Override
    public void onParamsChanged(int rotation, int orientation) {
        SurfaceCaptureThread captureThread = processor == null ? null : processor.captureThread;
        if (captureThread == null) {
            return;
        }
        if (captureThread.renderer != null) {
            captureThread.renderer.updateMatrix(rotation, orientation);
        } else {
            captureThread.pendingRotation = new int[] {rotation, orientation};
        }
    }

    /** Pause: frames are latched but not drawn into the encoder. */
    @Override
    public void onPause() {
        if (processor != null) {
            processor.state = 2;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (processor != null) {
            processor.state = 0;
        }
    }

    /** Tears down display and capture, ends the start task's looper, then releases the encoder. */
    @Override
    public void releaseCodec() {
        VirtualDisplay display = virtualDisplay;
        if (display != null) {
            display.release();
            virtualDisplay = null;
        }
        if (processor != null) {
            processor.state = 1;
            processor.captureThread.stop();
            processor.handler.getLooper().quitSafely();
            processor = null;
        }
        Surface displaySurface = surface;
        if (displaySurface != null) {
            displaySurface.release();
            surface = null;
        }
        // From API 34 a projection serves one capture only, so it ends with this recording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && mediaProjection != null) {
            mediaProjection.stop();
        }
        if (looper != null) {
            looper.quitSafely();
            looper = null;
        }
        super.releaseCodec();
    }
}
