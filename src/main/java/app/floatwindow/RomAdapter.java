package app.floatwindow;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Overlay ("draw over other apps") permission per ROM: 0 Coolpad, 1 stock Android, 2 EMUI,
 * 3 Lenovo, 4 Smartisan, 5 Flyme, 6 ColorOS, 7 360, 8 EUI, 9 Funtouch, 10 MIUI, 11 Nubia/ZTE.
 * From Android 6 every ROM uses the platform check and settings page; before it the check is the
 * app op and the page is the ROM's own permission screen where it has one.
 */
public final class RomAdapter {
    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW (hidden). */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public final int rom;

    public RomAdapter(int rom) {
        this.rom = rom;
    }

    public boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
            return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
        } catch (Exception e) {
            return true;
        }
    }

    public void requestPermission(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = romIntent(context);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }

    private Intent romIntent(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        switch (rom) {
            case 2:
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
                return intent;
            case 5:
                intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                intent.putExtra("packageName", pkg);
                return intent;
            case 7:
                intent.setComponent(new ComponentName("com.qihoo360.mobilesafe",
                        "com.qihoo360.mobilesafe.ui.index.AppEnterActivity"));
                return intent;
            case 10:
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", pkg);
                return intent;
            default:
                return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        }
    }
}
