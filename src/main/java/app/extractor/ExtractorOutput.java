package app.extractor;

/** Receives the tracks an extractor finds. */
public interface ExtractorOutput {
    TrackOutput track(int id, int type);
}
