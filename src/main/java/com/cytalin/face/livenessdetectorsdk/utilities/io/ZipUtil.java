/*
 * Unpacks every entry of a zip archive into a target directory and skips entries whose resolved
 * path lands outside it. The directory and each entry are reduced to canonical paths and compared
 * as strings, then file entries are streamed to disk through 2048-byte buffers. Any exception,
 * from opening the archive to a single write, is logged and ends the whole extraction, leaving
 * already written files in place; the caller gets no result or error.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
    public static void extractZip(String zipPath, String outputDir) {
        try {
            Logger2.info("ZipUtil", "extract zip file: " + zipPath + ", to: " + outputDir);
            File file = new File(zipPath);
            try (ZipFile zipFile = new ZipFile(file)) {
            File baseDir = new File(outputDir);
            baseDir.mkdir();
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/out2 from passing as a child of
            // /data/out.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                File outputFile = new File(outputDir, name);
                String outputPath = outputFile.getCanonicalPath();
                // An entry named ../x.txt under /data/out resolves to /data/x.txt, which matches
                // neither the base nor the prefix and so is skipped.
                if (!outputPath.equals(basePath) && !outputPath.startsWith(basePrefix)) {
                    Logger2.error("ZipUtil", "skip entry outside of " + outputDir + ": " + name, null);
                    continue;
                }
                // For a directory entry such as a/b/ this creates only a, its parent; b appears
                // once a file inside it creates its own parents.
                outputFile.getParentFile().mkdirs();
                if (!entry.isDirectory()) {
                    try (BufferedInputStream input = new BufferedInputStream(zipFile.getInputStream(entry))) {
                    byte[] buffer = new byte[2048];
                    // FileOutputStream truncates, so an existing file with the same name is
                    // overwritten.
                    try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile), 2048)) {
                    while (true) {
                        // Reads up to 2048 bytes per pass and writes exactly the count read,
                        // stopping at -1.
                        int read = input.read(buffer, 0, 2048);
                        if (read == -1) {
                            break;
                        } else {
                            output.write(buffer, 0, read);
                        }
                    }
                    output.flush();
                    output.close();
                    }
                    input.close();
                    }
                }
            }
            zipFile.close();
            }
        } catch (Exception e) {
            Logger2.error("ZipUtil", "ERROR: ", e);
        }
    }
}
