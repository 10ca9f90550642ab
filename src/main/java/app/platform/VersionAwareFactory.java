package app.platform;

import app.compat.ThrowableCompat;

import app.storage.LegacyStorageStrategy;
import app.storage.StorageStrategy;
import app.storage.modern.ModernStorageStrategy;

public class VersionAwareFactory extends ThrowableCompat {

    /**
     * The cut-off is exclusive: API 33 gets the legacy strategy, while API 34 and a null SDK value
     * get the modern one.
     */
    @Override
    public final StorageStrategy createSuppressor() {
        final Integer sdkInt = SdkInfo.sdkInt;
        if (null != sdkInt && sdkInt < 34 /*Build.VERSION_CODES.UPSIDE_DOWN_CAKE*/) {
            return new LegacyStorageStrategy(); // below API 34
        } else {
            return new ModernStorageStrategy(); // API 34 and above, or unknown
        }
    }

}
