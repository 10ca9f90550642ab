/*
 * Builds FFmpeg trim options from a start and a length in seconds: TrimCommand(1.5f, 10f) yields
 * -ss 1.5 -t 10.0 -accurate_seek.
 */
package org.ixrotor.android.kit.mediaeditor;

import java.util.LinkedList;

public final class TrimCommand extends EditCommand {

    public final float startSeconds;
    public final float durationSeconds;
    /**
     * Always true in the only constructor, so -noaccurate_seek is never emitted.
     */
    public final boolean accurateSeek;

    public TrimCommand(float startSeconds, float durationSeconds) {
        this.startSeconds = startSeconds;
        this.durationSeconds = durationSeconds;
        this.accurateSeek = true;
    }

    @Override
    public final void buildArgs(LinkedList<String> result) {
        result.add("-ss");// startSeconds
        result.add(String.valueOf(startSeconds));
        result.add("-t");// durationSeconds
        result.add(String.valueOf(durationSeconds));
        result.add(accurateSeek ? "-accurate_seek" : "-noaccurate_seek");// accurate_seek
    }

}
