package app.util;

/**
 * Maps a renderer mode to its rotation type: mode 2 turns -90 degrees (type 1), mode 4 turns
 * +90 degrees (type 3); any other mode keeps the frame upright (type 0).
 */
public final class RotationUtil {
    private RotationUtil() {
    }

    public static int toRotationType(int mode) {
        switch (mode) {
            case 2:
                return 1;
            case 4:
                return 3;
            default:
                return 0;
        }
    }
}
