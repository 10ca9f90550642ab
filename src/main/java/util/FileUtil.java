package util;

/**
 * Small text helpers for file names and messages.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** The two texts joined. */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** A builder that starts with the text. */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /** The file name of a base name and an extension (with its dot), e.g. "a" and ".mp4" give "a.mp4". */
    public static String buildFileName(String name, String ext) {
        return name.endsWith(ext) ? name : name + ext;
    }
}
