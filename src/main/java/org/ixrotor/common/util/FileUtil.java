package org.ixrotor.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** File copy and delete. */
public final class FileUtil {

    /** Copies src over dst (creating dst's folder); deleteSrc removes src after a copy. */
    public static boolean copy(File src, File dst, boolean deleteSrc) {
        if (null == src || null == dst || !src.isFile()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (null != parent && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            return false;
        }
        return !deleteSrc || src.delete();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        return delete(file, true);
    }

    /** Deletes what is in a folder (and the folder itself when deleteSelf), or a plain file. */
    public static boolean delete(File file, boolean deleteSelf) {
        if (null == file || !file.exists()) {
            return false;
        }
        boolean ok = true;
        File[] children = file.listFiles();
        if (null != children) {
            for (File child : children) {
                ok &= delete(child, true);
            }
        }
        return (deleteSelf || !file.isDirectory()) ? file.delete() && ok : ok;
    }
}
