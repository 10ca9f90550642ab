package registry;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The share targets built so far, by name, and the context they are built with.
 */
public final class TargetRegistry {
    public final Map<String, Object> targets = new HashMap<>();

    public final Context context;

    public TargetRegistry(Context context) {
        this.context = context.getApplicationContext();
    }
}
