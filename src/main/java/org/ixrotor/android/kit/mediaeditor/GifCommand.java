package org.ixrotor.android.kit.mediaeditor;

import java.util.LinkedList;

/**
 * Makes a GIF of a part of the input: start and length in seconds, 10 frames a second, written
 * to outputPath (a ".gif" path picks the GIF format).
 */
public final class GifCommand extends EditCommand {

    public static final int FRAME_RATE = 10;

    public final float startSeconds;
    public final float durationSeconds;
    public final String outputPath;

    public GifCommand(float startSeconds, float durationSeconds, String outputPath) {
        this.startSeconds = startSeconds;
        this.durationSeconds = durationSeconds;
        this.outputPath = outputPath;
    }

    @Override
    public final void buildArgs(LinkedList<String> result) {
        result.add("-ss");
        result.add(String.valueOf(startSeconds));
        result.add("-t");
        result.add(String.valueOf(durationSeconds));
        result.add("-r");
        result.add(String.valueOf(FRAME_RATE));
        result.add(outputPath);
    }
}
