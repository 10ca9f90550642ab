package android.support.v4.media;

/**
 * The project's own merged string helpers (outlined StringBuilder and valueOf calls).
 */
public final class StringHelpers {

    /** Appends two parts to the builder and returns its text. */
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** Appends two parts to the builder and returns its text. */
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** Text form of a value (null gives "null"). */
    public static String valueOf(Object value) {
        return String.valueOf(value);
    }

    /** Names of ShareParams.platform values 1..5 (what is shared). */
    public static final String[] SHARE_PLATFORMS = {"TEXT", "IMAGE", "TEXT_IMAGE", "WEBPAGE", "FILE"};

    /** Names of ShareParams.contentType values 1..3 (where an image comes from). */
    public static final String[] SHARE_CONTENT_TYPES = {"PATH", "URL", "BITMAP"};

    public static String platformName(int platform) {
        return SHARE_PLATFORMS[platform - 1];
    }

    public static String contentTypeName(int contentType) {
        return SHARE_CONTENT_TYPES[contentType - 1];
    }

    /** Parses the bytes with the parser and keeps every timed cue group it hands out. */
    public static app.subtitle.Subtitle parseSubtitle(app.subtitle.SubtitleParser parser, byte[] data, int offset, int length) {
        java.util.List<app.subtitle.CuesWithTiming> events = new java.util.ArrayList<>();
        parser.decodeCaptions(data, offset, length, new app.subtitle.OutputOptions(), events::add);
        return new app.subtitle.Subtitle(events);
    }
}
