/*
 * Configures the audio track as an AAC-LC encoder at 44.1 kHz, one channel and 64 kbps. Its PCM
 * comes from the AudioCaptureThread it starts next to the inherited drain thread. That thread
 * reads projection, captureMode and preferMic to choose between playback capture and a microphone
 * source. The two source arrays give the order tried on devices before Android 10.
 */
package app.recorder.pipeline;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;

import java.io.IOException;

/**
 * ── AudioTrackWorker ──────────────────────────────────
 * Encodes mono 44.1 kHz PCM to AAC; the samples come from AudioCaptureThread.
 */
public final class AudioTrackWorker extends TrackWorker {

    public AudioTrackWorker() { super(); }

    public MediaProjection projection;
    public int captureMode;  // 2 -> capture playback audio
    /**
     * When true, the capture thread uses ALTERNATE_SOURCES before Android 10, and MIC on Android
     * 10 and later outside mode 2.
     */
    public boolean preferMic = false;

    @Override public int trackType() {
        return 1;
    }

    @Override public void prepareEncoder() throws IOException {
        final int SAMPLE_RATE = 44100;
        final int CHANNEL_COUNT = 1;
        final int BIT_RATE = 64000;   // 64 kbps

        MediaCodecInfo selected = null;
        final int N = MediaCodecList.getCodecCount();
        // j is declared outside the inner loop, so afterwards j < types.length means a match broke
        // out early, and the outer search ends at the first AAC encoder.
        for (int loop = 0, j = 0; loop < N; loop++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(loop);
            if (!info.isEncoder()) continue;
            final String[] types = info.getSupportedTypes();
            for (j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                    selected = info;
                    break;
                }
            }
            if (j < types.length) break;
        }
        // Reporting -2 sends the controller into its error branch, and no codec is created.
        if (selected == null) {
            reportResult(-2);
            return;
        }

        final MediaFormat fmt = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNEL_COUNT);
        fmt.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        fmt.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        fmt.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        fmt.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);

        // createEncoderByType lets the platform choose which AAC encoder to instantiate.
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(fmt, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    @Override public void startThread() {
        // super starts the drain thread only if started is false. The capture thread started next
        // reads projection, captureMode and preferMic, so these must be set before event 2.
        super.startThread();

        // Launch audio capture worker
        new AudioCaptureThread(this).start();
    }

    // ─────────────────────── audio source order ────────────────────────── //

    public static final int[] DEFAULT_SOURCES = new int[] {
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };

    /**
     * Used when preferMic is true: MIC moves ahead of DEFAULT, and the remaining sources keep the
     * DEFAULT_SOURCES order.
     */
    public static final int[] ALTERNATE_SOURCES = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };
}
