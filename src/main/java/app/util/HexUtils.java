package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.bumptech.glide.AppUtils;

/**
 * The app's debug flag (set by App2 from the debuggable flag) and the MD5 hex hash of a text.
 */
public final class HexUtils {

    public static boolean debug;

    private HexUtils() {
    }

    /** The MD5 of the UTF-8 text as lower-case hex, or null for null text. */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            return AppUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
