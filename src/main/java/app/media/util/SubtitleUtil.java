/*
 * Clamps integers into a range, and inflates zlib bytes from one ParsableByteArray into another so
 * the subtitle parser can read the inflated data from position 0. The Inflater passed in is reset
 * on every exit, so one instance can serve every call.
 */
package app.media.util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Small data helpers of the subtitle parser. */
public final class SubtitleUtil {

    /**
     * With min 0 and max 255, a value of 300 gives 255 and -4 gives 0; if min is above max, the
     * result is always min.
     */
    public static int constrainValue(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * If input's remaining bytes are zlib data (first byte 0x78), inflates them into output and
     * returns true; else leaves both and returns false.
     */
    public static boolean maybeInflate(ParsableByteArray input, ParsableByteArray output, Inflater inflater) {
        if (input.bytesLeft() <= 0 || (input.data[input.position] & 0xFF) != 0x78) {
            return false;
        }
        if (output.data == null || output.data.length < input.bytesLeft()) {
            // The buffer starts at twice the compressed size (40 readable bytes give 80) and
            // doubles below whenever inflating fills it.
            output.data = new byte[input.bytesLeft() * 2];
        }
        inflater.setInput(input.data, input.position, input.bytesLeft());
        try {
            int outputSize = 0;
            while (true) {
                outputSize += inflater.inflate(output.data, outputSize, output.data.length - outputSize);
                if (inflater.finished()) {
                    output.setData(outputSize, output.data);
                    return true;
                }
                // Truncated input or a preset dictionary ends with false; output keeps its limit
                // and position, though its array may already be replaced.
                if (inflater.needsDictionary() || inflater.needsInput()) {
                    return false;
                }
                if (outputSize == output.data.length) {
                    output.data = java.util.Arrays.copyOf(output.data, output.data.length * 2);
                }
            }
        } catch (DataFormatException e) {
            return false;
        } finally {
            // Runs on success, failure and exception alike, so the same Inflater can be passed
            // again for the next segment.
            inflater.reset();
        }
    }
}
