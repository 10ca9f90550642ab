package track;

import app.media.util.ParsableByteArray;

/**
 * Receives the samples of one track: the sample bytes, then their time and flags.
 */
public interface TrackOutput {
    /** Takes {@code length} bytes from the reader's position. */
    void sampleData(int length, ParsableByteArray data);

    void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData);
}
