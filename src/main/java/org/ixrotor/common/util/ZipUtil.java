/*
 * Reads a zip sequentially and writes each selected entry under a destination folder, creating
 * folders as needed. An IOException stops the extraction, and files already written are left in
 * place.
 */
package org.ixrotor.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Zip extraction. */
public final class ZipUtil {

    /**
     * Extracts into destDir the entries whose names start with prefix (all when null) and that
     * filter accepts (all when null).
     */
    public static void unzip(String zipPath, String destDir, String prefix, FilenameFilter filter) throws IOException {
        File dest = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // Entries come in archive order; after getNextEntry, the stream reads only the current
            // entry's bytes.
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // The prefix is tested on the raw entry name. The filter receives the target
                // parent folder and file name.
                if ((null != prefix && !entry.getName().startsWith(prefix))
                        || (null != filter && !filter.accept(file.getParentFile(), file.getName()))) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent is created because a file entry may appear without, or before, its
                // directory entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int count;
                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}
