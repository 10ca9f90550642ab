package app.recorder.pipeline;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/*  EncodedPacket — an encoded buffer with its codec info */

public final class EncodedPacket {

    public EncodedPacket(final int packetType) {
        kind = packetType;
        info = new MediaCodec.BufferInfo();
    }

    /**
     * Kind selects handling: data packets carry a codec buffer, and the end packet carries none.
     */
    public final int kind;  // 1 for encoded data, 2 for the end packet
    public ByteBuffer data;  // codec output buffer
    public int track; // track type of the encoder
    /**
     * Filled by dequeueOutputBuffer. Its size and flags decide whether the buffer is config, data
     * or end of stream.
     */
    public final MediaCodec.BufferInfo info;
    /**
     * releaseOutput hands this index back to the codec.
     */
    public int bufferIndex; // codec output buffer index
}
