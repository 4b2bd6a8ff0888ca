/*
 * Checks that unzip extracts a two-entry archive into a folder and returns true. It returns false,
 * rather than throwing, when an entry's target path is already taken by a directory.
 */
package com.amazon.fileutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void unzipReportsAnEntryItCouldNotWrite() throws Exception {
        // Built in the temporary folder, which JUnit deletes after the test.
        File zip = mFolder.newFile("words.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"a.txt", "b.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry holds its own name as UTF-8 bytes.
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        File target = mFolder.newFolder("out");
        assertTrue(FileUtils.unzip(zip.getPath(), target.getPath()));
        // The last entry reached disk as a regular file.
        assertTrue(new File(target, "b.txt").isFile());

        // A folder where the file should go: the entry can't be written.
        File blocked = mFolder.newFolder("blocked");
        // A directory named b.txt stands where that entry's file would be written, so writing it
        // fails.
        assertTrue(new File(blocked, "b.txt").mkdir());
        // The failure is reported as false rather than thrown.
        assertFalse(FileUtils.unzip(zip.getPath(), blocked.getPath()));
    }
}
