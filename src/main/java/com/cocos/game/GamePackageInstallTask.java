/*
 * Installs a downloaded game package off the main thread: the package is unzipped into the
 * destination, the meta file is written, and onPostExecute on the main thread deletes the package,
 * stores the extend data and notifies the listener. Without a subpackage root the install is a
 * full one that clears the app directory first; with one, the root is appended to the
 * "subpackages" array of the existing meta file. A static install id lets only the most recently
 * constructed task keep unzipping, since older tasks see themselves as interrupted.
 */
package com.cocos.game;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.content.ProviderAppHelper;
import com.cocos.game.storage.FileUtils;
import com.cocos.game.storage.ZipUtils;

import java.io.File;
import java.io.FileWriter;
import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONObject;

class GamePackageInstallTask extends AsyncTask<Bundle, Object, Throwable> {
    private final static String TAG = GamePackageInstallTask.class.getSimpleName();
    private final CocosGameRuntime.PackageInstallListener installListener;
    private final String gameDir;
    private final int installId;
    private final String appDirPath;
    private final File metaFile;
    private final String unzipDestPath;

    /**
     * Shared by every task; each constructor overwrites it with its own id, so after tasks 3 and
     * then 4 are built, task 3's isInterrupted returns true.
     */
    private static volatile int currentInstallId = 0;

    private String subpackageRoot;
    private String packagePath;
    private Bundle installArgs;

    GamePackageInstallTask(CocosGameRuntime.PackageInstallListener installListener, String gameDir, int installId, String appDirPath, String unzipDestPath, File metaFile) {
        this.installListener = installListener;
        this.gameDir = gameDir;
        this.installId = installId;
        GamePackageInstallTask.currentInstallId = installId;
        this.appDirPath = appDirPath;
        this.unzipDestPath = unzipDestPath;
        this.metaFile = metaFile;
    }

    @Override
    protected Throwable doInBackground(Bundle... params) {
        return installPackage(params);
    }

    /**
     * params[0] must be present; its values are kept in instance fields because onPostExecute
     * reads them later. Returns null on success or the error an unzip callback recorded.
     */
    protected Throwable installPackage(Bundle... params) {
        Throwable result = null;

        installArgs = params[0];
        subpackageRoot = installArgs.getString("rt_game_package_subpackage_root");
        if (TextUtils.isEmpty(subpackageRoot)) {
            FileUtils.cleanDirectory(appDirPath, null);
        }
        packagePath = installArgs.getString("rt_game_package_path");
        if (TextUtils.isEmpty(packagePath)) {
            result = new InvalidParameterException("The parameter of CocosGameRuntime.KEY_GAME_PACKAGE_PATH in installGamePackage function is empty");
            return result;
        }

        // Single-slot array so the anonymous listener can hand an error back; it is read right
        // after unzip returns, so only callbacks that have run by then affect the result.
        final Throwable[] throwables = new Throwable[] {null};
        ZipUtils.unzip(packagePath, unzipDestPath, false, new ZipUtils.ProgressListener() {
            @Override
            public void onFinish() {
                Log.d(TAG, "_installPackage.onUnzipSucceed" + metaFile.getAbsolutePath());
                try {
                    JSONObject developJson = null;
                    if (!TextUtils.isEmpty(subpackageRoot)) {
                        developJson = FileUtils.readJson(metaFile.getAbsolutePath());
                        if (developJson != null) {
                            JSONArray subPackages = developJson.optJSONArray("subpackages");
                            if (subPackages == null) {
                                subPackages = new JSONArray();
                            }
                            subPackages.put(subpackageRoot);
                            developJson.put("subpackages", subPackages);
                        }
                    }
                    FileWriter fileWriter = new FileWriter(metaFile);
                    try {
                        // On a full install, or when the meta file could not be read, the file is
                        // rewritten with just the app id and version, dropping any earlier
                        // content.
                        if (developJson == null) {
                            developJson = new JSONObject();
                            developJson.put("rt_game_package_app_id", installArgs.getString("rt_game_package_app_id"));
                            developJson.put("rt_game_package_version", installArgs.getString("rt_game_package_version"));
                        }
                        fileWriter.write(developJson.toString());
                        fileWriter.flush();
                    } finally {
                        fileWriter.close();
                    }
                } catch (Exception e) {
                    // A failure while reading or writing the meta file counts as a failed install
                    // and removes the app directory on a full install.
                    deleteAppDir();
                    throwables[0] = e;
                }
            }

            @Override
            public void onProgress(float progress) {
                Log.d(TAG, "_installPackage.onUnzipProgress");
            }

            @Override
            public void onError(String s, Throwable throwable) {
                Log.d(TAG, "_installPackage.onUnzipFailed");
                // Only an unzip error deletes the downloaded package; an interruption leaves it in
                // place.
                FileUtils.deleteFile(packagePath);
                deleteAppDir();
                throwables[0] = throwable;
            }

            @Override
            public void onInterrupted() {
                Log.d(TAG, "_installPackage.onUnzipInterrupt");
                deleteAppDir();
                throwables[0] = new Throwable("_installPackage.onUnzipInterrupt");
            }

            // A newer install task has been created since this one started
            @Override
            public boolean isInterrupted() {
                return installId != currentInstallId;
            }

            // Subpackage installs leave the app directory in place on every failure path.
            private void deleteAppDir() {
                if (TextUtils.isEmpty(subpackageRoot)) {
                    Log.d(TAG, "_installPackage.deleteAppDir");
                    FileUtils.deleteFile(appDirPath);
                }
            }
        });

        result = throwables[0];
        return result;
    }

    /**
     * Runs on the main thread; on success it relies on installArgs and packagePath set by
     * installPackage, and deletes the package only now that the install succeeded.
     */
    protected void onPostExecute(Throwable throwable) {
        if (throwable != null) {
            installListener.onFailure(throwable);
            return;
        }

        String appId = installArgs.getString("rt_game_package_app_id");
        String extra = installArgs.getString("rt_game_package_extend_data");

        FileUtils.deleteFile(packagePath);

        ProviderAppHelper.updateExtra(gameDir, appId, extra);

        installListener.onSuccess();
    }
}
