/*
 * Call generateNewId before reading trackId or formatId; checkInitialized enforces this by
 * treating Integer.MIN_VALUE as not yet generated.
 */
package app.container;

/** Hands out track ids (first, first + increment, ...) and their format ids "<program>/<track>". */
public final class TrackIdGenerator {
    private final String prefix;
    private final int firstTrackId;
    private final int trackIdIncrement;
    public int trackId = Integer.MIN_VALUE;
    public String formatId;

    public TrackIdGenerator(int programNumber, int firstTrackId, int trackIdIncrement) {
        // Example: program 3, first 1 and increment 2 give format ids 3/1, 3/3, 3/5; a program of
        // Integer.MIN_VALUE gives plain 1, 3, 5.
        this.prefix = programNumber != Integer.MIN_VALUE ? programNumber + "/" : "";
        this.firstTrackId = firstTrackId;
        this.trackIdIncrement = trackIdIncrement;
    }

    public void generateNewId() {
        trackId = trackId == Integer.MIN_VALUE ? firstTrackId : trackId + trackIdIncrement;
        formatId = prefix + trackId;
    }

    public void checkInitialized() {
        if (trackId == Integer.MIN_VALUE) {
            throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
        }
    }
}
