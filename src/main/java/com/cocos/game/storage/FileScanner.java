/*
 * Static helpers that inspect a downloaded directory tree. They detect symbolic links, check that
 * a detail.json file exists and optionally matches a hash, confirm that listed relative paths (or
 * ABI-matching JNI entries) exist under a parent folder, and collect file paths. Link checks read
 * targets with Os.readlink from Lollipop on and fall back to a canonical-path comparison on older
 * releases. File reading, hashing, deletion and recursive listing are delegated to FileUtils.
 */
package com.cocos.game.storage;

import android.os.Build;
import android.system.Os;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class FileScanner {
    private static final String TAG = FileScanner.class.getSimpleName();

    /**
     * On Lollipop and later a file counts as a link when readlink yields a non-empty target; a
     * missing file or any readlink error gives false.
     */
    public static boolean isSymbolicLink(File file) {
        if (file == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                File folder;
                // The parent is canonicalized first so that only the last path component can make
                // the canonical and absolute paths differ; a link higher up the path would
                // otherwise flag every file below it.
                if (file.getParent() == null) {
                    folder = file;
                } else {
                    File canonicalDir = file.getParentFile().getCanonicalFile();
                    folder = new File(canonicalDir, file.getName());
                }
                File canonicalFile = folder.getCanonicalFile();
                File absoluteFile = folder.getAbsoluteFile();
                return !canonicalFile.equals(absoluteFile);
            } catch (IOException e) {
            }
            return false;
        }

        String target = readLinkTarget(file.getAbsolutePath());
        return !TextUtils.isEmpty(target);
    }

    /**
     * @param detailSign detail file hash.
     * @param detailPath detail.json path.
     * @return null for verify pass, other for error reason.
     */
    public static Exception verifyDetailJson(String detailSign, String detailPath) {
        Exception error = null;
        // The do-while(false) lets each failed check break out with its error, so the first
        // failure wins and later checks are skipped.
        do {
            if (TextUtils.isEmpty(detailPath)
                    || !new File(detailPath).exists()) {
                error = new FileNotFoundException("detail.json: Path does not exist");
                break;
            }

            String jsonText = FileUtils.readFileText(detailPath);
            if (TextUtils.isEmpty(jsonText)) {
                error = new IOException("detail.json: Content is empty");
                break;
            }

            // An empty detailSign skips the hash check, so existence and non-empty content are
            // enough to pass.
            if (!TextUtils.isEmpty(detailSign)) {
                // check hash
                String sign = FileUtils.computeHash(jsonText);
                // An empty result from the hash helper counts as a mismatch.
                if (TextUtils.isEmpty(sign) || !sign.equals(detailSign)) {
                    error = new IOException("detail.json: Hash error");
                    break;
                }
            }
        } while (false);

        return error;
    }

    private static final String JNI_KEY = "jni/";

    /**
     * Returns null when every entry exists. A JSONException from reading an entry is returned as
     * is, without deleting anything.
     */
    public static Exception verifyPathArray(JSONArray pathArray, String parentPath, String abi) {
        Exception error = null;
        if (TextUtils.isEmpty(parentPath)) {
            return new NullPointerException("parentPath is null");
        }

        if (pathArray == null) {
            return new NullPointerException("pathArray is null");
        }

        String path;
        try {
            for (int i = 0; i < pathArray.length(); i++) {
                path = pathArray.getString(i);

                // JNI libraries verify
                if (path.startsWith(JNI_KEY)) {
                    // A JNI entry is checked only when it contains the abi string, and its last
                    // four characters are dropped before lookup, so a 20-character entry is looked
                    // up by its first 16 characters. Entries for other ABIs become null and are
                    // skipped.
                    if (path.contains(abi)) {
                        path = path.substring(0, path.length() - 4);
                    } else {
                        path = null;
                    }
                }

                // Continue if not contains current abi or is not a JNI library
                if (TextUtils.isEmpty(path)) {
                    // Also skips empty entries and a bare "jni/" entry, which cutting four
                    // characters leaves empty.
                    continue;
                }

                File target = new File(parentPath, path);
                // Stops at the first missing file, and that error is the one returned.
                if (!target.exists()) {
                    error = new IOException(String.format(Locale.US, "%s not exists", target.getAbsolutePath()));
                    break;
                }
            }
        } catch (JSONException exception) {
            return exception;
        }

        if (error != null) {
            // When a listed file is missing, the whole parentPath is passed to
            // FileUtils.deleteFile before the error is returned.
            FileUtils.deleteFile(parentPath);
        }

        return error;
    }

    /**
     * Returns null for a null file; otherwise returns an array, possibly empty, filled by
     * FileUtils.listFiles.
     */
    public static String[] listAllFiles(File file) {
        String[] files = null;
        if (file != null) {
            ArrayList<String> fileList = new ArrayList<>();
            FileUtils.listFiles(file.getAbsolutePath(), fileList);
            files = fileList.toArray(new String[fileList.size()]);
        }
        return files;
    }

    public static String[] listFilesWithLinks(File file) {
        String[] files = null;
        if (file != null) {
            ArrayList<String> allEntryList = new ArrayList<>();
            ArrayList<String> linkEntryList = new ArrayList<>();
            FileUtils.listFiles(file.getAbsolutePath(), allEntryList);
            // The second list holds only the regular files directly inside the folder, because
            // listFiles2 is called without recursion.
            FileScanner.listFiles2(file.getAbsolutePath(), linkEntryList, false);

            if (linkEntryList.size() > 0 || allEntryList.size() > 0) {
                String[] allEntries = allEntryList.toArray(new String[allEntryList.size()]);
                String[] linkEntries = linkEntryList.toArray(new String[linkEntryList.size()]);
                // The result holds the FileUtils.listFiles entries first, then the direct regular
                // files, so a path found by both appears twice. When both lists are empty the
                // result stays null rather than an empty array.
                files = new String[linkEntries.length + allEntries.length];
                if (allEntries.length > 0) {
                    System.arraycopy(allEntries, 0, files, 0, allEntries.length);
                }
                if (linkEntries.length > 0) {
                    System.arraycopy(linkEntries, 0, files, allEntries.length, linkEntries.length);
                }
            }
        }

        return files;
    }

    /**
     * Appends regular-file paths under dir and descends into subdirectories only when isNeedDir is
     * true; directories themselves are never added. An empty dir, a null list or an unreadable
     * directory adds nothing.
     */
    public static void listFiles2(String dir, ArrayList<String> fileList, boolean isNeedDir) {
        if (TextUtils.isEmpty(dir) || fileList == null) {
            return;
        }
        File file = new File(dir);
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File file2 : files) {
            if (file2.isFile()) {
                fileList.add(file2.getPath());
            }
            if (isNeedDir && file2.isDirectory()) {
                listFiles2(file2.getPath(), fileList, true);
            }
        }
    }

    /**
     * An empty target counts as found, and a null checkPath counts as not found.
     */
    public static boolean hasLinkTo(String targetFullPath, ArrayList<String> checkPath) {
        if (TextUtils.isEmpty(targetFullPath)) {
            return true;
        }
        if (checkPath == null) {
            return false;
        }
        ArrayList<String> fileArray = new ArrayList<>();
        for (String s : checkPath) {
            // fileArray is not cleared between roots, so each pass also rechecks the files
            // gathered from earlier roots.
            listFiles2(s, fileArray, true);
            if (fileArray.size() <= 0) {
                continue;
            }
            for (String v : fileArray) {
                File currentFile = new File(v);
                if (currentFile.exists() && isSymbolicLink(currentFile)) {
                    // A match needs exact string equality with the raw readlink result, so a
                    // relative link target matches only an identical targetFullPath. Before
                    // Lollipop, readLinkTarget returns null and nothing matches.
                    String linkTo = readLinkTarget(v);
                    if (targetFullPath.equals(linkTo)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String readLinkTarget(String source) {
        // Below Lollipop, or for an empty source, null is returned; readlink errors, such as on a
        // path that is not a link, also give null.
        if (!TextUtils.isEmpty(source) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return Os.readlink(source);
            } catch (Exception ignored) {

            }
        }
        return null;
    }

    /**
     * Full paths of the subdirectories of the folder; null for a null folder.
     */
    public static String[] listSubDirectories(File file) {
        if (file == null) {
            return null;
        }
        ArrayList<String> dirs = new ArrayList<>();
        // Returns an array, possibly empty, holding whatever FileUtils.readFileRecords adds for
        // the folder's absolute path.
        FileUtils.readFileRecords(file.getAbsolutePath(), dirs);
        return dirs.toArray(new String[dirs.size()]);
    }
}
