package app.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The phone maker's name, and the system page of an app's details (where its permissions are).
 */
public final class RomChecker {
    public static final String romName = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;

    private RomChecker() {
    }

    public static boolean openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
