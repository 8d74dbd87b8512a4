/*
 * Installs a core package version from an extracted folder whose detail.json path arrives in the
 * request Bundle. The work runs on a background thread, and start, success or failure go to an
 * install listener. installPackage validates the options, removes any existing directory for the
 * version, then uses installBySymlink when a test symlink can be made in the core directory and
 * installByCopy otherwise. The copy path places every selected file under the version directory.
 * The symlink path stores each file once in the core directory under its hash name and links it
 * from the version directory, so versions listing the same hash share one stored file.
 */
package com.cocos.game;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.storage.FileScanner;
import com.cocos.game.storage.FileUtils;
import com.cocos.game.storage.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.security.InvalidParameterException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * AsyncTask runs each instance once; the listener is read on the main thread in onPreExecute and
 * onPostExecute.
 */
@SuppressLint("StaticFieldLeak")
final class PackageInstallTask extends AsyncTask<Bundle, Object, Throwable> {
    private static final String TAG = PackageInstallTask.class.getSimpleName();

    /**
     * Every callback is skipped while this is null.
     */
    private CocosGameRuntime.PackageInstallListener installListener;

    @Override
    protected Throwable doInBackground(Bundle... params) {
        return installPackage(params);
    }

    @Override
    protected void onPreExecute() {
        if (installListener != null) {
            installListener.onInstallStart();
        }
    }

    @Override
    protected void onPostExecute(Throwable error) {
        if (error == null) {
            if (installListener != null) {
                installListener.onSuccess();
            }
        } else {
            if (installListener != null) {
                installListener.onFailure(error);
            }
        }
    }

    /**
     * Only params[0] is read. Version and path are required. desc and hash are optional: a given
     * desc must match the detail file's description, and a non-empty hash enables per-file hash
     * checks in the symlink path. hash is also passed to the detail.json check in both paths.
     */
    protected Throwable installPackage(Bundle... params) {
        Exception error = null;
        Bundle bundle = params[0];
        String version = bundle.getString("rt_core_package_version", null);
        String desc = bundle.getString("rt_core_package_version_desc", null);
        String packagePath = bundle.getString("rt_core_package_path", null);
        String hash = bundle.getString("rt_core_package_hash", null);

        if (TextUtils.isEmpty(version)) {
            error = new InvalidParameterException("missing options: KEY_CORE_PACKAGE_VERSION");
            return error;
        }

        if (TextUtils.isEmpty(packagePath)) {
            error = new InvalidParameterException("missing options: KEY_CORE_PACKAGE_PATH");
            return error;
        }

        try {
            CocosGameRuntimeImpl.getInstance();
        } catch (Exception e) {
            error = new RuntimeException("cocos runtime hasn't been loaded");
            return error;
        }

        // 先删除旧目录
        deleteVersionDir(version);

        // The old version directory has just been removed, so neither path mixes new files with
        // leftovers. Below Lollipop, where android.system.Os is unavailable, copying is the only
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isSymlinkSupported()) {
                error = installBySymlink(version, desc, hash, packagePath);
            } else {
                error = installByCopy(version, desc, hash, packagePath);
            }

        } else {
            error = installByCopy(version, desc, hash, packagePath);
        }

        return error;
    }

    /**
     * An empty expected hash passes without reading the file, while an empty path or a missing
     * file fails. Callers pass the file's hash name from the store as the expected hash.
     */
    private boolean checkFileHash(String crcHash, String filePath) {
        if (TextUtils.isEmpty(crcHash)) {
            return true;
        }

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File localFile = new File(filePath);
        if (!localFile.exists()) {
            return false;
        }

        return FileUtils.checkHash(filePath, crcHash);
    }

    /**
     * Returns null on success or the first error. A version or description mismatch returns before
     * anything is written under the version directory; failures inside the file loop delete that
     * directory.
     */
    private Exception installByCopy(String version, String desc, String hash, String packagePath) {
        Exception error;

        // detail.json 检测

        error = FileScanner.verifyDetailJson(hash, packagePath);
        if (error != null) {
            //失败就删除解压目录
            deleteExtractDir(packagePath);
            return error;
        }

        try {
            PackageDetail packageDetail = new PackageDetail(packagePath);
            String ver = packageDetail.getVersion();
            String versionDesc = packageDetail.getVersionDesc();
            // A null version from the detail file never matches, so a detail.json without one
            // fails.
            if (!version.equalsIgnoreCase(ver)) {
                error = new InvalidObjectException("detail.json: Inconsistent version number");
                return error;
            }

            // The description is compared only when the caller supplied one.
            if (!TextUtils.isEmpty(desc) && !desc.equalsIgnoreCase(versionDesc)) {
                error = new InvalidObjectException("detail.json: Inconsistent version number");
                return error;
            }

            CocosGameRuntimeImpl runtime = CocosGameRuntimeImpl.getInstance();
            File versionDir = runtime.getCoreFile(version);
            File detailFile = new File(packagePath);

            if (!versionDir.exists() && !versionDir.mkdirs()) {
                error = new IOException(String.format(Locale.US, "create dir failure:%s", versionDir.getAbsolutePath()));
                return error;
            }

            // detail.json is copied into the version directory under its own file name before any
            // listed file.
            String dst = String.format(Locale.US, "%s%s%s", versionDir.getAbsolutePath(), File.separator, detailFile.getName());
            if (!FileUtils.copyFile(detailFile.getAbsolutePath(), dst)) {
                error = new IOException(String.format(Locale.US, "copyFile failure: from %s to %s",
                        detailFile.getAbsolutePath(), dst));
                return error;
            }

            JSONArray fileNames = packageDetail.getFileNames();
            if (fileNames == null) {
                error = new IOException("detail.json: wrong format");
                return error;
            }

            // .so 库处理
            String nativeAbi = runtime.nativeAbi;
            for (int i = 0; i < fileNames.length(); i++) {
                String line = fileNames.getString(i);
                String fileName = null;
                boolean isSo = false;
                // jni/ entries are taken only when they contain the runtime's ABI string, and they
                // are flagged as zipped native libraries. Entries for other ABIs stay null and are
                // skipped; every other entry is copied as it is.
                if (line.startsWith("jni/")) {
                    if (line.contains(nativeAbi)) {
                        fileName = line;
                        isSo = true;
                    }
                } else {
                    fileName = line;
                }

                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }

                File srcFile = new File(detailFile.getParent(), fileName);
                File dstFile = new File(versionDir.getAbsolutePath(), fileName);
                // The canonical-path check rejects names such as "../x" that would land outside
                // the version directory, and the whole version directory is then removed.
                if (!isWithinDirectory(versionDir, dstFile)) {
                    deleteVersionDir(version);
                    error = new IOException("detail.json: wrong format");
                    return error;
                }
                // Parent folders are made for each entry because names can contain subfolders such
                // as jni/<abi>/.
                if (!dstFile.getParentFile().exists() && !dstFile.getParentFile().mkdirs()) {
                    deleteVersionDir(version);
                    error = new IOException(String.format(Locale.US, "create dir failure:%s", dstFile.getParentFile().getAbsolutePath()));
                    return error;
                }

                if (!FileUtils.copyFile(srcFile.getAbsolutePath(), dstFile.getAbsolutePath())) {
                    deleteVersionDir(version);
                    error = new IOException(String.format(Locale.US, "copyFile failure: from %s to %s",
                            srcFile.getAbsolutePath(), dstFile.getAbsolutePath()));
                    return error;
                }

                // A native entry is unzipped beside its copy and the zip is then deleted, so only
                // the extracted contents stay in that folder.
                if (isSo) {
                    String src = dstFile.getAbsolutePath();
                    String dstDir = dstFile.getParent();
                    if (!ZipUtils.unzip(src, dstDir)) {
                        deleteVersionDir(version);
                        error = new IOException(String.format(Locale.US, "unpackZip failure: from %s to %s",
                                src, dstDir));
                        return error;
                    }

                    if (!FileUtils.deleteFile(src)) {
                        deleteVersionDir(version);
                        error = new IOException(String.format(Locale.US, "deleteFile failure: %s", src));
                        return error;
                    }
                }
            }
        } catch (JSONException e) {
            error = e;
            return error;
        }

        // 安装成功了，删除解压文件夹
        deleteExtractDir(packagePath);

        // Reached only after every selected entry is installed; the extraction folder was removed
        // just before.
        return null;
    }

    /**
     * Returns null on success or the first error. Each listed file is stored once as
     * <core>/<hash>, and the version directory gets a symlink at the listed path that points to
     * it. A stored file that already exists is reused without copying, so a second version with
     * the same hash adds only a link.
     */
    private Exception installBySymlink(String version, String desc, String hash, String packagePath) {
        Exception error;

        // detail.json 检测

        error = FileScanner.verifyDetailJson(hash, packagePath);
        if (error != null) {
            //失败就删除解压目录
            deleteExtractDir(packagePath);
            return error;
        }

        try {
            PackageDetail packageDetail = new PackageDetail(packagePath);
            String ver = packageDetail.getVersion();
            String versionDesc = packageDetail.getVersionDesc();
            if (!version.equalsIgnoreCase(ver)) {
                error = new InvalidObjectException("detail.json: Inconsistent version number");
                return error;
            }

            if (!TextUtils.isEmpty(desc) && !desc.equalsIgnoreCase(versionDesc)) {
                error = new InvalidObjectException("detail.json: Inconsistent version number");
                return error;
            }

            CocosGameRuntimeImpl runtime;
            try {
                runtime = CocosGameRuntimeImpl.getInstance();
            } catch (Exception e) {
                error = new RuntimeException("cocos runtime hasn't been loaded");
                return error;
            }

            File dstRoot = runtime.getCoreDirectory();
            File versionDir = runtime.getCoreFile(version);
            File detailFile = new File(packagePath);

            if (!versionDir.exists() && !versionDir.mkdirs()) {
                error = new IOException(String.format(Locale.US, "create dir failure:%s", versionDir.getAbsolutePath()));
                return error;
            }

            String dst = String.format(Locale.US, "%s%s%s", versionDir.getAbsolutePath(), File.separator, detailFile.getName());
            if (!FileUtils.copyFile(detailFile.getAbsolutePath(), dst)) {
                error = new IOException(String.format(Locale.US, "copyFile failure: from %s to %s",
                        detailFile.getAbsolutePath(), dst));
                return error;
            }

            JSONArray fileNames = packageDetail.getFileNames();
            JSONArray fileHashes = packageDetail.getFileHashes();
            // Hash names are required here because each one becomes the stored file's name in the
            // core directory.
            if (fileNames == null ||
                    fileHashes == null ||
                    fileNames.length() != fileHashes.length()) {
                error = new IOException("detail.json: wrong format");
                return error;
            }

            // .so 库处理
            String nativeAbi = runtime.nativeAbi;
            for (int i = 0; i < fileNames.length(); i++) {
                String line = fileNames.getString(i);
                String fileName = null;
                boolean isSo = false;
                if (line.startsWith("jni/")) {
                    if (line.contains(nativeAbi)) {
                        fileName = line;
                        isSo = true;
                    }
                } else {
                    fileName = line;
                }

                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }

                File srcFile = new File(detailFile.getParent(), fileName);

                String hashName = fileHashes.getString(i);
                // An empty hash cannot name a stored file, so it aborts the install and removes
                // the version directory.
                if (TextUtils.isEmpty(hashName)) {
                    deleteVersionDir(version);
                    error = new IOException("detail.json: wrong format");
                    return error;
                }

                // Example: with hash "abc" and entry "res/a.png", the stored file is <core>/abc
                // and the link is <version dir>/res/a.png.
                String targetPath = String.format(Locale.US, "%s%s%s", dstRoot.getAbsolutePath(), File.separator, hashName);
                File targetFile = new File(targetPath);

                String linkPath = String.format("%s%s%s", versionDir.getAbsolutePath(), File.separator, fileName);

                // Both the stored file and the link must resolve strictly inside their roots. A
                // hash or name whose "../" parts escape is rejected.
                if (!isWithinDirectory(dstRoot, targetFile)
                        || !isWithinDirectory(versionDir, new File(linkPath))) {
                    deleteVersionDir(version);
                    error = new IOException("detail.json: wrong format");
                    return error;
                }

                // 如果目标文件已存在，直接创建符号链接
                if (targetFile.exists()) {
                    // A reused stored file is still hash-checked when the caller gave a package
                    // hash, so a damaged shared copy fails the install.
                    error = createSymlinkForFile(version, hashName, linkPath, targetPath, isSo, !TextUtils.isEmpty(hash));
                    if (error != null) {
                        return error;
                    }
                } else {
                    // 目标文件不存在，进行复制并创建符号链接
                    if (isSo) {
                        // 复制并解压 .zip 文件
                        String dstZip = String.format(Locale.US, "%s%s%s.zip", dstRoot.getAbsolutePath(), File.separator, hashName);
                        // Native zips are staged as <core>/<hash>.zip and unzipped straight into
                        // the core directory.
                        if (!FileUtils.copyFile(srcFile.getAbsolutePath(), dstZip)) {
                            deleteVersionDir(version);
                            error = new IOException(String.format(Locale.US, "copyFile failure: from %s to %s",
                                    srcFile.getAbsolutePath(), dstZip));
                            return error;
                        }

                        if (!ZipUtils.unzip(dstZip, dstRoot.getAbsolutePath())) {
                            deleteVersionDir(version);
                            error = new IOException(String.format(Locale.US, "unpackZip failure: from %s to %s",
                                    dstZip, dstRoot.getAbsolutePath()));
                            return error;
                        }

                        if (!FileUtils.deleteFile(dstZip)) {
                            deleteVersionDir(version);
                            error = new IOException(String.format(Locale.US, "deleteFile failure: %s", dstZip));
                            return error;
                        }

                        targetPath = String.format(Locale.US, "%s%s%s", dstRoot.getAbsolutePath(), File.separator, hashName);

                        // The extracted library is expected at <core>/<source name minus its last
                        // extension>. For "jni/arm64-v8a/libgame.so.zip" that is
                        // <core>/libgame.so, which is then renamed to <core>/<hash>. A name with
                        // no dot gives null and a leading-dot name gives an empty string; both are
                        // rejected.
                        String unzipFileName = srcFile.getName();
                        unzipFileName = stripExtension(unzipFileName);
                        if (TextUtils.isEmpty(unzipFileName)) {
                            deleteVersionDir(version);
                            error = new InvalidObjectException("_getFileName failure");
                            return error;
                        }

                        String unzipTargetFile = String.format(Locale.US, "%s%s%s", dstRoot.getAbsolutePath(), File.separator, unzipFileName);
                        if (!FileUtils.renameFile(unzipTargetFile, targetPath)) {
                            deleteVersionDir(version);
                            error = new IOException(String.format(Locale.US, "renameFile failure: from %s to %s",
                                    unzipTargetFile, targetPath));
                            return error;
                        }

                    } else {
                        // 复制文件到目标位置
                        if (!FileUtils.copyFile(srcFile.getAbsolutePath(), targetPath)) {
                            deleteVersionDir(version);
                            error = new IOException(String.format(Locale.US, "copyFile failure: from %s to %s",
                                    srcFile.getAbsolutePath(), targetPath));
                            return error;
                        }
                    }

                    // A freshly stored file gets the same optional hash check and link as a reused
                    // one.
                    error = createSymlinkForFile(version, hashName, linkPath, targetPath, isSo, !TextUtils.isEmpty(hash));
                    if (error != null) {
                        deleteVersionDir(version);
                        return error;
                    }
                }
            }
        } catch (JSONException e) {
            error = e;
            return error;
        }

        // 安装成功，删除解压目录
        deleteExtractDir(packagePath);

        // Reached only when every selected entry is linked; the extraction folder has been
        // removed.
        return null;
    }

    /**
     * Removes the runtime's directory for a version; an empty version does nothing. It calls
     * getInstance directly, so it relies on the runtime check that installPackage makes first.
     */
    private void deleteVersionDir(String version) {
        if (!TextUtils.isEmpty(version)) {
            CocosGameRuntimeImpl runtime = CocosGameRuntimeImpl.getInstance();
            File versionDir = runtime.getCoreFile(version);
            FileUtils.deleteFile(versionDir.getAbsolutePath());
        }
    }

    /**
     * packagePath points at detail.json, so its parent, the whole extraction folder, is removed.
     */
    private void deleteExtractDir(String packagePath) {
        if (!TextUtils.isEmpty(packagePath)) {
            File dir = new File(packagePath);
            FileUtils.deleteFile(dir.getParent());
        }
    }

    /**
     * oldPath goes to Os.symlink as the link target and newPath as the new link's location.
     * Returns null on success or the error instead of throwing.
     */
    private Exception createSymlink(String oldPath, String newPath) {
        Exception error = null;

        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            error = new InvalidParameterException("oldPath or newPath is empty");
            return error;
        }

        // android.system.Os exists only from API 21, so older devices get an error value here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            error = new RuntimeException("SDK version is less than 21");
            return error;
        }

        try {
            Os.symlink(oldPath, newPath);
        } catch (Exception e) {
            error = e;
        }

        return error;
    }

    /**
     * Steps run in order: an optional hash check of the stored file, creation of the link's parent
     * folder, then the link itself. Each failure removes the version directory before returning.
     * For native entries the link drops the last extension, so ".../libgame.so.zip" is linked as
     * ".../libgame.so".
     */
    private Exception createSymlinkForFile(String version, String hashName, String linkPath, String targetPath, boolean isSo, boolean needCheckHash) {
        Exception error = null;
        if (needCheckHash
                && !checkFileHash(hashName, targetPath)) {
            deleteVersionDir(version);
            error = new IOException(String.format(Locale.US, "%s hash error", targetPath));
            return error;
        }

        File linkFile = new File(linkPath);
        if (!linkFile.getParentFile().exists() && !linkFile.getParentFile().mkdirs()) {
            deleteVersionDir(version);
            error = new IOException(String.format(Locale.US, "create dir failure:%s", linkFile.getParentFile().getAbsolutePath()));
            return error;
        }

        String oldPath = linkFile.getAbsolutePath();
        if (isSo) {
            String fileName = stripExtension(linkFile.getName());
            oldPath = String.format("%s%s%s", linkFile.getParent(), File.separator, fileName);
        }

        error = createSymlink(targetPath, oldPath);
        if (error != null) {
            deleteVersionDir(version);
        }

        return error;
    }

    /**
     * Canonical paths resolve ".", ".." and existing symlinks before the comparison. The added
     * separator demands a strict descendant: "/core/1.0x" is not inside "/core/1.0", and the base
     * itself fails. Any IOException counts as outside.
     */
    private boolean isWithinDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Cuts at the last dot: "libgame.so.zip" gives "libgame.so" and ".so" gives an empty string. A
     * name with no dot, or an empty name, gives null.
     */
    private String stripExtension(String fileName) {
        String newFileName = null;
        if (TextUtils.isEmpty(fileName)) {
            return newFileName;
        }

        int lastIndex = fileName.lastIndexOf(".");
        if (lastIndex >= 0) {
            newFileName = fileName.substring(0, lastIndex);
        }

        return newFileName;
    }

    /**
     * Probes the file system by writing a small file in the core directory and linking to it; the
     * result is true only if the link is made. Both probe files are removed before and after the
     * test. If the core directory is missing, the write throws, the result is false and copying is
     * used.
     */
    private boolean isSymlinkSupported() {
        boolean supportSymlink = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return supportSymlink;
        }

        File rootDir = CocosGameRuntimeImpl.getInstance().getCoreDirectory();
        String oldPath = String.format(Locale.US, "%s/test.md", rootDir.getAbsolutePath());
        String newPath = String.format(Locale.US, "%s/test_symlink.md", rootDir.getAbsolutePath());
        FileOutputStream os = null;
        try {
            FileUtils.deleteFile(oldPath);
            FileUtils.deleteFile(newPath);

            byte[] bytes = "test create symlink".getBytes();
            os = new FileOutputStream(oldPath);
            os.write(bytes, 0, bytes.length);
            os.flush();
            os.close();

            Exception exception = createSymlink(oldPath, newPath);
            if (exception == null) {
                supportSymlink = true;
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
            FileUtils.deleteFile(oldPath);
            FileUtils.deleteFile(newPath);
        }

        return supportSymlink;
    }
}
