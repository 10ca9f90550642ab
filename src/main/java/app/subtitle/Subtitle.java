package app.subtitle;

import java.util.List;

/** A parsed subtitle: its timed cue groups in order. */
public final class Subtitle {
    public final List<CuesWithTiming> events;

    public Subtitle(List<CuesWithTiming> events) {
        this.events = events;
    }
}
