/*
 * Static helpers for the runtime's files. Of the public methods only ensureDirectory declares a
 * checked exception. The readers return null on failure, the hash helpers return "", and copy,
 * delete and directory creation report a boolean. Hashing reads the whole file into memory through
 * readBytes before computing its digest.
 */
package com.cocos.game.storage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

/**
 * File helpers of the runtime: directories, copies, JSON files and hashes. A hash is the MD5 of the
 * bytes, in lower-case hex; package hashes, detail.json signs and file hashes all use it.
 */
public class FileUtils {

    public static void ensureDirectory(File dir) throws FileNotFoundException {
        // A plain file at this path fails both isDirectory and mkdirs, so it throws as well.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new FileNotFoundException(dir.getAbsolutePath());
        }
    }

    public static boolean exists(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True when the directory already exists or was created; false when something else, such
        // as a file, sits at the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a file, or a directory with everything under it. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Only directories are listed; when listFiles returns null the loop is skipped and just
        // the delete is tried.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
        // A path that is already gone counts as deleted, so deleting a missing path returns true.
        return file.delete() || !file.exists();
    }

    /** Deletes what the directory holds (what filter accepts, or all when it is null); the directory stays. */
    public static void cleanDirectory(String path, FileFilter filter) {
        // A null filter lists every entry. A missing directory gives null, and nothing happens.
        File[] children = new File(path).listFiles(filter);
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
    }

    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File target = new File(to);
            // The parent is created first so a copy into a new directory works; if that fails,
            // opening the output throws and the method returns false.
            if (target.getParentFile() != null) {
                createDirectory(target.getParent());
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** Adds the full path of each entry (file or directory) of the directory. */
    public static void listFiles(String dir, ArrayList<String> list) {
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                list.add(child.getAbsolutePath());
            }
        }
    }

    /** Adds the full path of each subdirectory (an installed version) of the directory. */
    public static void readFileRecords(String dir, ArrayList<String> list) {
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                // Plain files are skipped; only subdirectories are added.
                if (child.isDirectory()) {
                    list.add(child.getAbsolutePath());
                }
            }
        }
    }

    public static String readFileText(String path) {
        try {
            return new String(readBytes(path), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject readJson(String path) {
        try {
            // A missing file makes readFileText return null, which this constructor rejects, so a
            // missing file and malformed JSON both give null.
            return new JSONObject(readFileText(path));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray parseJsonArray(String path) {
        try {
            return new JSONArray(readFileText(path));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkHash(String path, String hash) {
        // A null expected hash gives false; the comparison ignores case, so upper-case hex also
        // matches.
        return hash != null && hash.equalsIgnoreCase(getFileHash(path));
    }

    /** The file's hash, or "" when it cannot be read. */
    public static String getFileHash(String path) {
        try {
            return md5(readBytes(path));
        } catch (Exception e) {
            return "";
        }
    }

    public static String computeHash(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String toDirPath(String path) {
        // "games" becomes "games/", while "games/" is returned unchanged.
        return path.endsWith("/") ? path : path + "/";
    }

    public static String getFileName(String path, boolean withExt) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // "a/b.tar.gz" without extension gives "b.tar"; ".hidden" keeps its name because the dot
        // is at index 0; a name with no dot is returned whole.
        return withExt || dot <= 0 ? name : name.substring(0, dot);
    }

    private static byte[] readBytes(String path) throws Exception {
        FileInputStream in = new FileInputStream(path);
        try {
            // The array is sized from the file length up front. The loop repeats because read may
            // return fewer bytes than asked, and it stops early at end of stream.
            byte[] bytes = new byte[(int) in.getChannel().size()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // Each of the 16 digest bytes is masked to 0–255 and printed as two lower-case hex
                // digits, giving 32 characters; Locale.US keeps the digits ASCII.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
