package app.recorder.pipeline;

import app.log.AppLog;
import worker.WorkerThread;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * ── PacketQueueSink ─────────────────────────────────────────────
 *
 * Collects encoded packets from the track workers in a queue.<br>
 * When recording starts, a worker thread is started for the queue.
 */
public final class PacketQueueSink implements StateListener {

    public PacketQueueSink() {}

    public LinkedBlockingQueue packetQueue;
    public TrackWorker videoWorker;
    public TrackWorker audioWorker;
    public TrackController controller;
    public String outputPath;

    @Override public final void attach(TrackController boss) {
        this.controller = boss;
    }

    /**
     * Command 2 is the start event. A new WorkerThread is started for this sink each time it
     * arrives.
     */
    @Override public final void onEvent(int command) {
        if (command == 2) {
            new WorkerThread(this, 0).start();
        }
    }

    /* queues packets from all encoders */
    public final void enqueue(EncodedPacket packet) {
        try {
            // put blocks while the queue is full. An interrupt logs and drops the packet.
            packetQueue.put(packet);
            if (2 == packet.kind) {
                AppLog.trace();
            }
        } catch (InterruptedException e) {
            AppLog.logException(e);
        }
    }
}
