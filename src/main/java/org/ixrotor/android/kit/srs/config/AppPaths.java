package org.ixrotor.android.kit.srs.config;

import java.io.File;

import app.base.App2;

/**
 * Paths of the recordings: the app's external files directory "ScreenRecorder", where the
 * recorder writes its videos and the editor its output.
 */
public final class AppPaths {
    private AppPaths() {
    }

    /** Intent and bundle keys. */
    public static final class PathExtra {
        /** The path of the video a page opens. */
        public static final String KEY_PATH = "path";

        private PathExtra() {
        }
    }

    /** The recordings directory, as a path. */
    public static final class StoragePaths {
        public static final String dir = videosDir().getAbsolutePath();
        public static final String videoDir = dir;
        public static final String OUTPUT_DIR = dir + File.separator;

        private StoragePaths() {
        }

        private static File videosDir() {
            File dir = App2.appContext.getExternalFilesDir("ScreenRecorder");
            if (dir == null) {
                dir = new File(App2.appContext.getFilesDir(), "ScreenRecorder");
            }
            dir.mkdirs();
            return dir;
        }
    }
}
