/*
 * Checks three AppUtils file helpers against files in a temporary folder: getFileMd5, copyFile and
 * deleteFile, each with a success case and a case that must fail.
 */
package com.bumptech.glide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file rules the video list and "save as" rest on: md5 keys, copy over an old file, delete a folder tree. */
@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates the parent folders first, so nested paths like out/deeper/dst.mp4 can be written,
     * and returns the same file.
     */
    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() throws Exception {
        File file = write(new File(folder.getRoot(), "a.mp4"), "abc");
        // The MD5 of "abc" holds the byte 0x01, which must print as "01" in lower case; a missing
        // file gives null rather than an exception.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.getFileMd5(file.getPath()));
        assertNull(AppUtils.getFileMd5(new File(folder.getRoot(), "missing.mp4").getPath()));
    }

    @Test
    public void copyReplacesTheOldTargetAndCreatesFolders() throws Exception {
        File source = write(new File(folder.getRoot(), "src.mp4"), "new");
        File target = write(new File(folder.getRoot(), "out/deeper/dst.mp4"), "old and longer");
        assertTrue(AppUtils.copyFile(source, target));
        // The old content is longer than the new one, so an exact byte match shows the target was
        // truncated, not just overwritten from its start.
        assertArrayEquals("new".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(target.toPath()));
        // A source that does not exist makes the copy return false.
        assertFalse(AppUtils.copyFile(new File(folder.getRoot(), "none.mp4"), target));
    }

    @Test
    public void deleteRemovesAFolderTree() throws Exception {
        File root = new File(folder.getRoot(), "published");
        write(new File(root, "a/1.mp4"), "1");
        write(new File(root, "2.mp4"), "2");
        assertTrue(AppUtils.deleteFile(root.getPath()));
        assertFalse(root.exists());
        // Deleting a path that is already gone returns false, as does an empty path.
        assertFalse(AppUtils.deleteFile(root.getPath()));
        assertFalse(AppUtils.deleteFile(""));
    }
}
