/*
 * Extracts zip archives into a directory and builds zip archives from lists of files. The unzip
 * overloads fill in defaults and pass to the full unzip. That method walks the entries, filters
 * them by folderInZip and foldersIgnore, skips any that resolve outside the target directory, and
 * copies the bytes out. Along the way it reports through a ProgressListener, whose isInterrupted
 * is polled to stop early. zip writes each input file as one entry and then tells a
 * CompletionListener how it ended.
 */
package com.cocos.game.storage;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static final String TAG = "ZipUtils";

    /**
     * At the end of a full unzip, exactly one of onInterrupted, onFinish or onError is called;
     * isInterrupted is polled before each entry and before each buffer is written.
     */
    public interface ProgressListener {
        void onError(String errorCode, Throwable e);

        void onProgress(float p);

        void onFinish();

        void onInterrupted();

        boolean isInterrupted();
    }

    /**
     * When a listener is given, each zip call ends with exactly one of these callbacks.
     */
    public interface CompletionListener {
        void onSuccess();

        void onFailure();
    }


    public static boolean unzip(String zipFile, String location) {
        return ZipUtils.unzip(zipFile, location, "", null, null);
    }

    public static boolean unzip(String zipFile, String location, boolean autoCreateSubFolder, ProgressListener l) {
        return ZipUtils.unzip(zipFile, location, "", null, autoCreateSubFolder, l);
    }

    public static boolean unzip(String zipFile, String location, String folderInZip, String[] foldersIgnore, ProgressListener l) {
        return ZipUtils.unzip(zipFile, location, folderInZip, foldersIgnore, false, l);
    }

    /**
     * Sums the declared sizes of all entries as the denominator for progress; an IOException while
     * reading the archive yields -1.
     */
    private static long getUncompressedSize(String zipFile) {
        long unCompressSize = 0;
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> en = zip.entries();

            while (en.hasMoreElements()) {
                ZipEntry entry = en.nextElement();
                unCompressSize += entry.getSize();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return -1;
        } finally {

            IoUtils.closeQuietly(zip);
        }

        return unCompressSize;
    }

    /**
     * 将zip解压到指定目录下
     * <p>
     * <p>
     * zipFile = /mnt/sdcard/testGroup/group1.zip
     * <p>
     * folderInZip = "" 含义是只解压zip下面的文件夹,如果是"assets/",则只解压assets下的文件夹,对外面的文件不解压
     * <p>
     * foldersIgnore ,增加过滤功能,有些在folderInZip下面的文件或者文件夹不需要解压 => 直接写类似尾缀文件名
     *
     * @param zipFile     zip文件的完整路径
     * @param location    解压的文件夹
     * @param folderInZip 要解压的文件在zip的跟路径
     * @return true 解压成功, false 解压失败
     */
    public static boolean unzip(String zipFile, String location,
                                String folderInZip, String[] foldersIgnore, boolean autoCreateSubFolder, ProgressListener l) {
        boolean result = true;
        boolean interrupted = false;
        int size;
        // One 100 KB buffer is reused for every entry.
        byte[] buffer = new byte[100 * 1024];

        InputStream is = null;
        ZipFile zip = null;
        Exception e = null;

        String errorCode = "UNKNOWN";
        location = FileUtils.toDirPath(location);

        long frameStartTime = System.currentTimeMillis();
        if (autoCreateSubFolder) {
            String folderName = FileUtils.getFileName(zipFile, false);
            // With autoCreateSubFolder, entries land in a subfolder named after the zip file, as
            // given by FileUtils.getFileName.
            location += folderName + "/";
        }

        float progressValue = 0.0f;
        long unCompressSize = getUncompressedSize(zipFile);
        long totalSize = 0;
        try {
            zip = new ZipFile(zipFile);
            // The canonical form of the target folder is the reference for the containment check
            // on each entry.
            String basePath = new File(location).getCanonicalPath();
            Enumeration<? extends ZipEntry> en = zip.entries();
            while (en.hasMoreElements()) {
                if (l != null && l.isInterrupted()) {
                    Log.d(TAG, " unpackZip interrupt");
                    interrupted = true;
                    break;
                }
                // Closes the previous entry's stream before the next is opened; the last one is
                // closed in the finally block.
                IoUtils.closeQuietly(is);
                ZipEntry zipEntry = en.nextElement();
                is = zip.getInputStream(zipEntry);

                //first, do storage root filter
                String entryName = zipEntry.getName();
                // Example: with folderInZip "assets/", the entry "assets/img/a.png" becomes
                // "img/a.png" and "res/b.png" is skipped; every occurrence of folderInZip in the
                // name is removed.
                if (!TextUtils.isEmpty(folderInZip)) {
                    if (!entryName.contains(folderInZip)) {
                        continue;
                    }
                    entryName = entryName.replace(folderInZip, "");
                }

                //second, do folders filter
                boolean ignoreEntry = false;
                if (foldersIgnore != null) {
                    for (String s : foldersIgnore) {
                        // A plain substring test on the stripped name: an ignore string ".txt"
                        // skips "img/readme.txt" as well as any folder whose name contains ".txt".
                        if (entryName.contains(s)) {
                            ignoreEntry = true;
                            break;
                        }
                    }
                }

                if (ignoreEntry) {
                    continue;
                }
                String path = location + entryName;
                File file = new File(path);
                String canonicalPath = file.getCanonicalPath();
                // An entry such as "../x.png" that resolves above the target folder is skipped; a
                // path equal to the folder itself is let through.
                if (!canonicalPath.equals(basePath)
                        && !canonicalPath.startsWith(basePath + File.separator)) {
                    Log.w(TAG, "skip zip entry outside target folder: " + zipEntry.getName());
                    continue;
                }

                if (!zipEntry.isDirectory()) {
                    // Parent folders are created first because archives need not list directory
                    // entries before the files inside them.
                    file.getParentFile().mkdirs();
                    FileOutputStream os = new FileOutputStream(path);
                    try {
                    while ((size = is.read(buffer)) != -1) {
                        if (l == null || !l.isInterrupted()) {
                            totalSize += size;
                            // Percentage of all uncompressed bytes copied so far: 250,000 of
                            // 1,000,000 gives 25.
                            float p = (100f * totalSize) / unCompressSize;


                            if (l != null && p < 100f) {
                                // Reports only when progress has grown by more than one point and
                                // over 100 ms have passed since the last report. progressValue
                                // still advances when the time test fails, so after 10 then 11.5
                                // within 50 ms, the next report needs more than 12.5.
                                if (p - progressValue > 1.0f) {
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - frameStartTime > 100) {
                                        l.onProgress(p);
                                        frameStartTime = currentTime;
                                    }
                                    progressValue = p;
                                }
                            }
                            os.write(buffer, 0, size);
                        } else {
                            Log.d(TAG, " unpackZip interrupt");
                            // Stops mid-file and leaves the partial file on disk; the outer loop
                            // then stops at its next interrupt check.
                            interrupted = true;
                            break;
                        }
                    }
                    } finally {
                        IoUtils.closeQuietly(os);
                    }
                } else {
                    file.mkdirs();
                }
            }
        } catch (Exception ex) {
            e = ex;
            result = false;
            // The exception's message becomes the error code, or "UNKNOWN" when it has none.
            errorCode = ex.getMessage() != null ? ex.getMessage() : errorCode;
            Log.e(TAG, ex.toString());
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(zip);
        }

        // Checked again so that an interrupt raised during the last entry is still reported as an
        // interruption.
        if (l != null && l.isInterrupted()) {
            interrupted = true;
        }
        if (l != null) {
            // An interruption takes priority over both success and failure; a success sends a
            // final onProgress(100) before onFinish.
            if (interrupted) {
                l.onInterrupted();
            } else if (result) {
                l.onProgress(100f);
                l.onFinish();
            } else {
                l.onError(errorCode, e);
            }

        }
        // Only an exception makes the result false, so an interrupted run still returns true.
        return result;
    }

    /**
     * 压缩文件
     *
     * @param paths       待压缩的文件路径
     * @param zipFileName 压缩后的文件路径
     * @return true 压缩完成, false压缩失败
     */
    public static boolean zip(String zipFileName, String[] paths, String[] names, CompletionListener listener) {
        boolean success = false;
        // Names are used only when their count equals the count of paths; an empty name falls back
        // to the file's own name, so paths ["/a/x.png"] with names [""] gives the entry "x.png".
        int count = paths != null ? paths.length : 0;
        int namesCount = names != null ? names.length : 0;
        // With an empty zipFileName or no paths, no file is written and onFailure is called.
        if (!TextUtils.isEmpty(zipFileName) && count > 0) {
            boolean useTargetNames = count == namesCount;
            File zipFile = new File(zipFileName);
            byte[] buffer = new byte[1024];
            InputStream is = null;

            ZipOutputStream zos = null;
            try {
                // Opening a FileOutputStream overwrites any existing file at zipFileName.
                zos = new ZipOutputStream(new FileOutputStream(zipFile));
                for (int i = 0; i < count; i++) {
                    File file = new File(paths[i]);
                    String filename;
                    if (useTargetNames) {
                        if (TextUtils.isEmpty(names[i])) {
                            filename = file.getName();
                        } else {
                            filename = names[i];
                        }
                    } else {
                        filename = file.getName();
                    }

                    ZipEntry ze = new ZipEntry(filename);
                    // Two inputs that end up with the same entry name make putNextEntry throw a
                    // ZipException, which the IOException handler catches as a failure.
                    zos.putNextEntry(ze);
                    is = new FileInputStream(file);
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                    is.close();
                    zos.flush();
                    zos.closeEntry();
                }
                // Set only after every entry has been written, so any IOException leaves success
                // false.
                success = true;
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(zos);
            }
        }

        // The listener is called only after both streams have been closed.
        if (success) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
        return success;
    }
}
