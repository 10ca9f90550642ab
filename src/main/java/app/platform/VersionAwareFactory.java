package app.platform;

import app.compat.ThrowableCompat;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class VersionAwareFactory extends ThrowableCompat {

    /**
     * The cut-off is exclusive: API 33 gets the legacy strategy, while API 34 and above
     * get the modern one.
     */
    @Override
    public final Random createRandom() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new Random(); // below API 34
        } else {
            return ThreadLocalRandom.current(); // API 34 and above
        }
    }

}
