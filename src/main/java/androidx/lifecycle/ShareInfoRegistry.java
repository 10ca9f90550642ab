package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

/**
 * The project's share-info registry (DShareSdk.putShareInfo): kind 3 maps a share platform name
 * to its configuration, for "wechat" the WeChat open platform app id.
 */
public final class ShareInfoRegistry {
    public static ShareInfoRegistry instance;

    public final int kind;

    public final Map<String, Object> infos = new HashMap<>();

    public ShareInfoRegistry(int kind) {
        this.kind = kind;
    }
}
