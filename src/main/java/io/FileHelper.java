package io;

import java.io.File;

public final class FileHelper {
    /** Deletes a leftover file, e.g. a download's temp file once it has been renamed. */
    public static void cleanup(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
