package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

/**
 * The project's share-info registry (DShareSdk.putShareInfo): kind 3 maps a share platform name
 * to its configuration, for "wechat" the WeChat open platform app id.
 */
public final class a0_2 {
    public static a0_2 b;

    public final int kind;

    public final Map<String, Object> a = new HashMap<>();

    public a0_2(int kind) {
        this.kind = kind;
    }
}
