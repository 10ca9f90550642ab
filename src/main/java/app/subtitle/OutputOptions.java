package app.subtitle;

/** Which cues a parser hands out: those from startTimeUs on, or all of them. */
public final class OutputOptions {
    public long startTimeUs = Long.MIN_VALUE;
    public boolean outputAllCues;
}
