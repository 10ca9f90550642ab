package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a recorded video through the system share sheet (a content uri from the app's
 * FileProvider, authority "<package>.fileProvider") and shortens video paths for display.
 */
public final class VideoShareUtil {

    private VideoShareUtil() {
    }

    public static void share(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** The path relative to the shared storage root ("sdcard/..."), or the path itself. */
    public static String getDisplayPath(Context context, String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path != null && path.startsWith(root)) {
            return "sdcard" + path.substring(root.length());
        }
        return path;
    }
}
