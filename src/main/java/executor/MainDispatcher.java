package executor;

import android.os.Handler;
import android.os.Looper;

/** Posts work to the main thread through handler. */
public final class MainDispatcher {
    public final Object handler = new Handler(Looper.getMainLooper());
}
