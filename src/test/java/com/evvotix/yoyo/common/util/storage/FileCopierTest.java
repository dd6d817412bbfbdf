/*
 * Exercises FileCopier's two file operations inside a JUnit temporary folder: emptying a
 * directory, and unpacking a zip archive into a target folder. Each test builds its own files
 * under the rule's root, and the zip helper writes one-entry archives for the unpack test to
 * consume.
 */
package com.evvotix.yoyo.common.util.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileCopierTest {

    /**
     * TemporaryFolder creates a fresh root before each test and removes it afterwards, so the
     * cache folder and archives never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void clearingAFolderKeepsItsNomediaMarker() throws Exception {
        File dir = tmp.newFolder("cache");
        assertTrue(new File(dir, "a.mp4").createNewFile());
        assertTrue(new File(dir, ".nomedia").createNewFile());
        // The asserts below pin what this call does when given false: ordinary files are removed
        // and the .nomedia marker survives.
        FileCopier.clearDirectory(dir.getPath(), false);
        assertFalse(new File(dir, "a.mp4").exists());
        assertTrue(new File(dir, ".nomedia").exists());
    }

    @Test
    public void packageIsUnpackedIntoItsFolderAndEscapingEntriesAreRefused() throws Exception {
        String dir = tmp.newFolder("42").getPath() + "/";
        File zip = zip("pack.zip", "x/info.json", "{\"v\":1}");
        // A return of 0 marks a successful unpack; the entry's path inside the archive is
        // recreated under the target folder, and the archive itself is deleted afterwards.
        assertEquals(0, FileCopier.upZipFile(zip.getPath(), dir));
        assertEquals("{\"v\":1}", new String(Files.readAllBytes(new File(dir, "x/info.json").toPath()), "UTF-8"));
        assertFalse(zip.exists());

        try {
            // The entry "../evil.txt" resolves one level above the "42" folder, to the temp root;
            // the call must throw ZipException and leave no file there.
            FileCopier.upZipFile(zip("evil.zip", "../evil.txt", "x").getPath(), dir);
            fail("entry outside the folder was unpacked");
        } catch (ZipException expected) {
            assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        }
    }

    /**
     * Writes a zip at the temp root holding a single entry with UTF-8 content; closing the stream
     * in try-with-resources finishes the archive before it is read.
     */
    private File zip(String name, String entry, String content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }
}
