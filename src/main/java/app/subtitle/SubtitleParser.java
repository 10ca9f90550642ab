package app.subtitle;

import androidx.core.util.Consumer;

/** Parses subtitle data into cues. */
public interface SubtitleParser {
    void reset();

    void decodeCaptions(byte[] data, int offset, int length, OutputOptions options, Consumer<CuesWithTiming> output);

    Subtitle parseToLegacySubtitle(int offset, byte[] data, int length);

    /** How new cues replace earlier ones (2: all earlier cues are replaced). */
    int getCueReplacementBehavior();
}
