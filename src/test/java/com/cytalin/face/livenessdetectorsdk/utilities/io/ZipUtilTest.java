/*
 * Builds a zip holding one ordinary entry and one whose name starts with ../, and extracts it into
 * an out folder under a temporary root. It then checks that the ordinary entry is written under
 * its own path and that nothing appears beside out.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void modelIsExtractedButNoEntryLeavesItsFolder() throws Exception {
        File zip = folder.newFile("model.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry's bytes are its own name, so comparing the extracted file's content to
            // its name shows the data went to the matching path.
            for (String name : new String[]{"model/weights.bin", "../escaped.bin"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File target = new File(folder.getRoot(), "out");
        ZipUtil.extractZip(zip.getPath(), target.getPath());
        assertEquals("model/weights.bin", new String(Files.readAllBytes(new File(target, "model/weights.bin").toPath()),
                StandardCharsets.UTF_8));
        // escaped.bin would land here, in out's parent, if the ../ entry were resolved against
        // out.
        assertFalse(new File(folder.getRoot(), "escaped.bin").exists());
    }
}
