package app.recorder.pipeline;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.log.AppLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Base class for a MediaCodec track encoder driven by a TrackController. */
public abstract class TrackWorker implements Runnable, StateListener {

    public TrackWorker() { }

    // ── Encoder configuration───────────────────────────────
    public volatile int trackIndex;
    public abstract int trackType();

    // ── SHARED STATE
    public PacketQueueSink sink;
    public MediaCodec codec;

    public TrackController controller;

    public long pauseStartUs = 0;        // clock when the pause wait began
    public long clockOffsetUs = 0; // subtracted from the clock for timestamps
    public long lastPtsUs = 0L;   // last timestamp handed out
    public final Object lock = new Object();
    /**
     * Changed under lock, so startThread starts the encoder thread at most once until releaseCodec
     * clears it.
     */
    public volatile boolean started = false;
    // ── Encoder output format────────────────────────
    public volatile MediaFormat outputFormat;

    // ---------- StateListener ---------- //
    @Override public final void attach(TrackController boss) { this.controller = boss; }

    @Override public final void onEvent(int command) {
        switch (command) {
            // Command 3 wakes threads parked on lock so they re-check the state and see stopping.
            case 3: { wakeAll(); break; }
            case 1: {
                try { this.prepareEncoder(); }
                catch (Exception e) { reportResult(-2); AppLog.logException(e); }
                break;
            }
            case 2:{ this.startThread(); break; }
            case 5: { onResume(); break; }
            case 4: { onPause(); break; }
            default: break;
        }
    }
    /* Creates, configures and starts the codec */
    public abstract void prepareEncoder() throws IOException;
    /** Starts the encoder thread once; subclass starts its source thread. */
    public void startThread() {
        synchronized(lock) {
            if (!started) {
                final Thread threadEncoder = new Thread(this);
                threadEncoder.start();
                started = true;
            }
        }
    }

    /** Wakes all threads waiting on the lock. */
    public void wakeAll() { synchronized(lock) { lock.notifyAll(); } }

    /**
     * Example: paused at 5,000,000 µs and resumed at 8,000,000 µs adds 3,000,000 µs to the offset,
     * so timestamps continue from the pause point; each later pause adds its own length.
     */
    public void onResume() { synchronized (lock) { clockOffsetUs += System.nanoTime() / 1000 - pauseStartUs; lock.notifyAll(); } }

    /** Hook for event 4; does nothing by default. */
    public void onPause() { }
    // ── Commands
    public volatile int command = 1;
    public final void setCommand(int c) {
        int prev = command;
        command = c;
        // Only a real change notifies, and notify wakes a single waiter.
        if (prev != command) synchronized(lock) { lock.notify(); } // wakes the drain loop
    }
    public final int currentState() {
        // controller is set by attach, which runs in addListener. Calling this before then throws.
        if (null == controller) throw new RuntimeException("Track Worker not set boss");
        return controller.state.get();
    }
    // ── Monotonic presentation time in microseconds
    public final long nextPresentationTimeUs() {
        final long ptsUs;
        synchronized (lock) {
            ptsUs = (System.nanoTime() / 1000) - clockOffsetUs;
        }
        // If the clock falls below the last timestamp, the offset drops by the gap. Example: last
        // 1000 and computed 900 give 1000, and later stamps shift by 100.
        if (ptsUs < lastPtsUs) {
            AppLog.trace();
            long diffUs = lastPtsUs - ptsUs;
            clockOffsetUs -= diffUs;
            return ptsUs + diffUs;
        }
        return ptsUs;
    }
    // ── DRAIN — runs on the encoder thread ────────────────────────────────
    public void onBufferDrained() { }
    public final void drainEncoder() {
        int idleCount = 0;
        currentState();
        AppLog.trace();
        // Draining runs only while recording. Paused and stopping states are handled by run().
        if (10 != currentState()) return;
        codec.getOutputBuffers();
        while (10 == currentState()) {
            trackType();
            AppLog.trace();
            final EncodedPacket packet = new EncodedPacket(1);
            final int result = codec.dequeueOutputBuffer(packet.info, TIMEOUT_US);
            if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // After more than five empty polls, each with a 10 ms timeout, the loop also
                // sleeps 10 ms. idleCount resets only when data is queued.
                idleCount++;
                if (idleCount > 5) {
                    AppLog.trace();
                    try { Thread.sleep(10); } catch (InterruptedException e) { AppLog.logException(e); }
                }
            } else if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codec.getOutputBuffers();
            } else if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Only one format change is accepted. A second one throws, and run() catches and
                // logs it.
                if (null != outputFormat) throw new RuntimeException("format changed twice");
                outputFormat = codec.getOutputFormat();
                // Notify threads waiting on the sink
                if (null != sink) {
                    // Wakes a thread waiting on the sink for outputFormat.
                    synchronized (sink) { sink.notify(); }
                }
            } else if (result < 0) {
                AppLog.log("drain:unexpected result from encoder#dequeueOutputBuffer: " + result);
            } else {
                onBufferDrained();
                final ByteBuffer drainBuf = codec.getOutputBuffer(result);
                if (drainBuf == null) throw new RuntimeException("encoderOutputBuffer " + result + " was null");
                // Codec-config buffers go straight back to the codec. Size 0 keeps them out of the
                // sink.
                if ((packet.info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    packet.info.size = 0;
                    packet.bufferIndex = result;
                    releaseOutput(packet);
                }
                if (packet.info.size != 0) {
                    int flags = packet.info.flags;
                    AppLog.trace();
                    // The codec's timestamp is replaced by the clock-based one, so paused time is
                    // excluded.
                    packet.info.presentationTimeUs = nextPresentationTimeUs();
                    packet.data = drainBuf;
                    packet.track = trackType();
                    packet.bufferIndex = result;
                    if (null != sink) { sink.enqueue(packet); }
                    lastPtsUs = packet.info.presentationTimeUs;
                    idleCount = 0;
                }
                // -4 falls to handleEvent's default case, so only this drain loop ends.
                if ((packet.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    reportResult(-4);
                    break;
                }
            }
        }
    }
    /* passes a result code to the controller */
    public final void reportResult(int result) {
        if (null != controller) {
            controller.handleEvent(result);
        } else throw new RuntimeException("Track Worker not set boss");
    }
    public void onParamsChanged(int rotation, int orientation) { }
    // ── Encoder helpers
    public final void feedEncoder(
            int codedPackageSize,
            final long pts,
            final ByteBuffer buffer)
    {
        // State 11 means every worker has released its codec, so the sample is dropped.
        if (11 == currentState()) return;
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        // Retries until an input buffer frees up. If the state leaves 10 first, the sample is
        // lost.
        while (10 == currentState()) {
            final int packetBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (packetBufferIndex >= 0) {
                AppLog.trace();
                final ByteBuffer packetBuf = inputBuffers[packetBufferIndex];
                packetBuf.clear();
                // Copies the buffer's remaining bytes: 1024 at most from the capture thread.
                packetBuf.put(buffer);
                // an empty read ends the stream
                int packetFlags = 0;
                // A size of zero or less queues an empty end-of-stream buffer.
                if (codedPackageSize <= 0) {
                    codedPackageSize = 0;
                    packetFlags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }
                codec.queueInputBuffer(packetBufferIndex, 0, codedPackageSize, pts, packetFlags);
                break;
            } else if (packetBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                AppLog.trace();
            }
        }
    }

    public void releaseCodec() { // NULL SAFE
        // started is cleared first. -5 is reported even when codec is null, so stopCount still
        // counts down.
        synchronized(lock) { started = false; }
        if (null != codec) {
            try {
                codec.stop();
                codec.release();
                codec = null;
            } catch (Exception e) { AppLog.logException(e); }
        }
        reportResult(-5);
    }
    public final void releaseOutput(EncodedPacket packet) {
        if (null != codec) {
            try {
                AppLog.trace();
                codec.releaseOutputBuffer(packet.bufferIndex, false);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }


    /**
     * 10 ms timeout for both input and output dequeues.
     */
    static final int TIMEOUT_US = 10000;

    @Override
    public final void run() {
        while (true) {
            // Paused: waits until onResume or a stop notifies lock. The state is checked again
            // under the lock, so a notify between the first check and the wait is not lost.
            if (12 == currentState()) {
                // Paused: park until onResume() wakes the lock
                synchronized (lock) {
                    try {
                        while (12 == currentState()) lock.wait(); // notified
                    } catch (InterruptedException e) {
                          AppLog.logException(e);
                          reportResult(-3);
                          return;
                    }
                }
            }
            // The end packet, kind 2, tells the sink this track has finished.
            if (14 == currentState()) {
                // Stopping: queue the end packet and leave
                if (null != sink) {
                    AppLog.trace();
                    sink.enqueue(new EncodedPacket(2));
                }
                return;
            }
            // Command 1 means not started yet; setCommand's notify ends this wait. The check is made
            // under the lock, so a notify between the check and the wait is not lost.
            synchronized(lock) {
                if (1 == command) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) { AppLog.logException(e); }
                }
            }
            // Command 3 is set after a capture failure. It leaves without an end packet but still
            // wakes the sink below.
            if (3 == command) break;
            try {
                // Drain exceptions are logged and the loop goes on.
                drainEncoder();
            } catch (Exception e) { AppLog.logException(e); }
        }
        if (null != sink) { synchronized(sink) { sink.notify(); } }
    }
}
