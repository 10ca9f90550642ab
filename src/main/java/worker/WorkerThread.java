package worker;

import android.media.MediaMuxer;

import app.log.AppLog;
import app.recorder.pipeline.EncodedPacket;
import app.recorder.pipeline.PacketQueueSink;
import app.recorder.pipeline.TrackWorker;

import java.util.concurrent.TimeUnit;

/**
 * The app's worker threads, by kind: 0 is the muxer of a PacketQueueSink. It waits for the output
 * formats of the sink's tracks, writes their packets into an MPEG-4 file at sink.outputPath, and when
 * every track has sent its end packet stops the muxer and releases the tracks' codecs.
 */
public final class WorkerThread extends Thread {
    public final Object owner;
    public final int kind;

    public WorkerThread(Object owner, int kind) {
        super("RecordMuxer");
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            mux((PacketQueueSink) owner);
        }
    }

    /** A track that failed (command 3) sends no format or end packet and is left out. */
    private static boolean live(TrackWorker worker) {
        return worker != null && worker.command != 3;
    }

    private static boolean stopping(PacketQueueSink sink) {
        int state = sink.controller.state.get();
        return state != 10 && state != 12;
    }

    private static void mux(PacketQueueSink sink) {
        TrackWorker video = sink.videoWorker;
        TrackWorker audio = sink.audioWorker;
        synchronized (sink) {
            while (!stopping(sink)
                    && ((live(video) && video.outputFormat == null) || (live(audio) && audio.outputFormat == null))) {
                try {
                    sink.wait(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        MediaMuxer muxer = null;
        boolean videoTrack = live(video) && video.outputFormat != null;
        boolean audioTrack = live(audio) && audio.outputFormat != null;
        try {
            if (videoTrack || audioTrack) {
                muxer = new MediaMuxer(sink.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                if (videoTrack) {
                    video.trackIndex = muxer.addTrack(video.outputFormat);
                }
                if (audioTrack) {
                    audio.trackIndex = muxer.addTrack(audio.outputFormat);
                }
                muxer.start();
            }
            int ended = 0;
            while (true) {
                int expected = (live(video) ? 1 : 0) + (live(audio) ? 1 : 0);
                if (ended >= expected) {
                    break;
                }
                EncodedPacket packet = (EncodedPacket) sink.packetQueue.poll(50, TimeUnit.MILLISECONDS);
                if (packet == null) {
                    continue;
                }
                if (packet.kind == 2) {
                    ended++;
                    continue;
                }
                TrackWorker worker = audio != null && packet.track == audio.trackType() ? audio : video;
                boolean muxed = worker == video ? videoTrack : audioTrack;
                if (muxer != null && muxed) {
                    muxer.writeSampleData(worker.trackIndex, packet.data, packet.info);
                }
                worker.releaseOutput(packet);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                muxer.release();
            }
            if (video != null) {
                video.releaseCodec();
            }
            if (audio != null) {
                audio.releaseCodec();
            }
            // The sink is a listener of the controller too, so it counts itself off.
            sink.controller.handleEvent(-5);
        }
    }
}
