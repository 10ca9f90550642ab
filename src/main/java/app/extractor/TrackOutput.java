package app.extractor;

import app.format.Format;

/** One output track; told its format. */
public interface TrackOutput {
    void format(Format format);
}
