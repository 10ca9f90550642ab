package hosts;

import java.util.regex.Pattern;

/** Host name patterns of the hostname check. */
public final class HostPatterns {
    /** A literal IPv4 or IPv6 address. */
    public static final Pattern IP_ADDRESS_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");
}
