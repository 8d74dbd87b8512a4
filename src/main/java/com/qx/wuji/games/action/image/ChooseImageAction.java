/*
 * Serves a game's request to pick images, either from the album picker or from a newly taken
 * camera photo. Both routes end in compressAndReturn, which re-encodes each picked file as a
 * quality-20 JPEG in a fresh file under the app storage path and passes a list of path-and-size
 * maps to the handle's success. The camera route first checks or requests the camera permission.
 * It then creates an empty capture file, registers a result callback on the activity's IpcLauncher
 * and launches the capture intent. Setup problems and denials end in failure, and a cancelled
 * capture ends in cancel.
 */
package com.qx.wuji.games.action.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.util.VersionUtils;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.camera.CameraManager;
import com.qx.wuji.apps.console.ConsoleLogger;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.runtime.AppContext;
import com.qx.wuji.apps.scheme.actions.ChooseImageCallbacks;
import com.qx.wuji.apps.storage.StorageUtils;
import com.qx.wuji.apps.permission.listener.PermissionResultListener;
import com.qx.wuji.games.runtime2.GameCoreRuntime;
import com.qx.wuji.io.FileUtils;
import com.qx.wuji.process.ipc.activity.result.IpcHost;
import com.qx.wuji.process.ipc.activity.result.IpcLauncher;
import com.qx.wuji.process.ipc.activity.result.IpcResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ChooseImageAction implements CocosGameHandle.GameChooseImageListenerV2 {

    private final String tag = "WujiGameChooseImageAction";

    /**
     * This int-only overload leaves the handle untouched; requests are served by the Bundle
     * overload.
     */
    @Override
    public void onChooseImage(CocosGameHandle.GameChooseImageHandle gameChooseImageHandle, int i) {

    }

    @Override
    public void onChooseImage(CocosGameHandle.GameChooseImageHandle gameChooseImageHandle, @NonNull Bundle bundle) {
        // The null check runs despite the annotation; with no game activity, neither the picker
        // nor the camera can be started.
        if (bundle == null || GameCoreRuntime.getInstance().getActivity() == null) {
            gameChooseImageHandle.failure();
            return;
        }

        // count defaults to 1 and only applies to the album picker; the camera route always yields
        // one image.
        int count = bundle.getInt("count", 1);
        ArrayList<String> sourceTypes = bundle.getStringArrayList("sourceType");

        // The album wins whenever it is listed: ["album","camera"] picks from the album, while
        // ["camera"] or a missing list takes a photo.
        boolean useAlbum = sourceTypes != null && sourceTypes.contains("album");
        if (useAlbum) {
            chooseFromAlbum(count, gameChooseImageHandle);
        } else {
            takePhoto(gameChooseImageHandle);
        }

    }


    private void chooseFromAlbum(int count, final CocosGameHandle.GameChooseImageHandle gameChooseImageHandle) {
        // Picker success hands its temp paths to compression; picker failure becomes a handle
        // failure, and its message is dropped.
        AppPathManager.getImageManager().chooseImage(GameCoreRuntime.getInstance().getActivity(), count, new ChooseImageCallbacks.Listener() {
            @Override
            public void onSuccess(ArrayList<String> tempFilePaths) {
                compressAndReturn(gameChooseImageHandle, tempFilePaths);
            }

            @Override
            public void onFail(String msg) {
                gameChooseImageHandle.failure();
            }
        });
    }


    private void takePhoto(final CocosGameHandle.GameChooseImageHandle gameChooseImageHandle) {
        ConsoleLogger.info(tag, "handleAuthorized start");
        // If the permission is already granted, the capture starts at once; otherwise the result
        // of the request with code 1 decides.
        if (CameraManager.getInstance().hasPermission(AppPathManager.getCameraPermission())) {
            ConsoleLogger.error(tag,"has authorize");
            captureWithCamera(gameChooseImageHandle);
        } else {
            AppContext.getPermissionManager().requestPermissions(1, new String[]{Manifest.permission.CAMERA}, new PermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    // Results for any other request code are treated as failure.
                    if (requestCode == 1) {
                        boolean authorizeSucc = grantResults.length > 0;
                        // Any single denial fails the whole request; an empty grantResults array
                        // also fails it.
                        for (int grantResult : grantResults) {
                            if (grantResult == PackageManager.PERMISSION_DENIED) {
                                authorizeSucc = false;
                                break;
                            }
                        }
                        if (authorizeSucc) {
                            captureWithCamera(gameChooseImageHandle);
                        } else {
                            gameChooseImageHandle.failure();
                            ConsoleLogger.error(tag,"user want not authorize");
                        }
                    } else {
                        gameChooseImageHandle.failure();
                    }
                }
            });
        }
    }

    private void captureWithCamera(final CocosGameHandle.GameChooseImageHandle gameChooseImageHandle) {
        final WujiAppActivity activity = GameCoreRuntime.getInstance().getActivity();
        // The game activity must implement IpcHost for this cast; a null launcher ends in failure
        // before any file is created.
        IpcLauncher ipcLauncher = ((IpcHost) activity).getLauncher();
        if (ipcLauncher == null) {
            gameChooseImageHandle.failure();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle ACTION_IMAGE_CAPTURE, the request fails without creating a capture
        // file.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            final File captureFile = createCaptureFile();
            // The camera app writes into this pre-created file, so a null or missing file fails
            // the request.
            if (captureFile != null && captureFile.exists()) {
                final Uri fileUri;
                // From Android N on, a file URI passed to another app is rejected. A FileProvider
                // content URI with authority "<package>.fileprovider" is used instead, and the
                // camera app gets read and write grants on it.
                if (VersionUtils.isAboveN()) {
                    fileUri = FileProvider.getUriForFile(activity
                            , activity.getPackageName() + ".fileprovider"
                            , captureFile);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    fileUri = Uri.fromFile(captureFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // The callback is registered before the launch at the next step, so the capture
                // result is routed to it.
                ipcLauncher.startForResult(new IpcResultCallback() {
                    @Override
                    public boolean onResult(IpcLauncher launcher, int resultCode, Intent data) {
                        // On RESULT_OK the photo is read back from captureFile rather than from
                        // data, since EXTRA_OUTPUT was set.
                        if (resultCode == Activity.RESULT_OK) {
                            ArrayList<String> addFils = new ArrayList<>();
                            addFils.add(captureFile.getAbsolutePath());
                            compressAndReturn(gameChooseImageHandle, addFils);
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            ConsoleLogger.info(tag, "Failed to select image: user cancel operation");
                            gameChooseImageHandle.cancel();
                        }
                        return true;
                    }
                });
                ipcLauncher.launch(intent);
            } else {
                gameChooseImageHandle.failure();
            }
        } else {
            gameChooseImageHandle.failure();
        }
    }

    /**
     * Builds <storage path>/IMG_<current millis>.jpg, for example IMG_12345.jpg, and asks
     * FileUtils to create it; the caller checks that it exists.
     */
    private static File createCaptureFile() {
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append(StorageUtils.getStoragePath(ActivityTracker.getCurrentContext()));
        fileNameBuilder.append(File.separator);
        fileNameBuilder.append("IMG_");
        fileNameBuilder.append(Calendar.getInstance().getTimeInMillis());
        fileNameBuilder.append(".jpg");
        File file = new File(fileNameBuilder.toString());
        FileUtils.ensureFile(file);

        return file;
    }


    /**
     * Paths that fail to decode or write are dropped silently, so success may carry fewer entries
     * than were picked, or none. For example, with three inputs and one undecodable file, two maps
     * are returned.
     */
    private void compressAndReturn(final CocosGameHandle.GameChooseImageHandle gameChooseImageHandle, ArrayList<String> tempFilePaths) {
        ConsoleLogger.info(tag, "开始压缩图片");
        // 压缩
        ArrayList<File> compressedFiles = new ArrayList<>();

        for (String picFilePath : tempFilePaths) {
            File fromFile = new File(picFilePath);
            File toFile = createTempFile(fromFile.getName());
            // Quality 20 on the 0 to 100 JPEG scale trades detail for small files.
            if (compressImage(fromFile, toFile, 20)) {
                compressedFiles.add(toFile);
            }
        }

        ArrayList<HashMap<String, String>> outputJsonArray = new ArrayList<>();
        for (int i = 0; i < compressedFiles.size(); i++) {
            HashMap<String, String> item = new HashMap<>();
            File imgFile = compressedFiles.get(i);
            item.put("path", imgFile.getAbsolutePath());
            // size is the compressed file's length in bytes, written as a decimal string.
            item.put("size", Long.toString(imgFile.length()));
            outputJsonArray.add(item);
        }

        gameChooseImageHandle.success(outputJsonArray);
    }

    /**
     * Returns the result of Bitmap.compress, or false when the source cannot be decoded, dest is
     * null, or dest cannot be opened for writing.
     */
    private boolean compressImage(File src, File dest, int quality) {
        ConsoleLogger.info(tag, "压缩图片");
        Bitmap srcBitmap = BitmapFactory.decodeFile(src.getAbsolutePath());
        if (srcBitmap == null) {
            ConsoleLogger.error(tag, "compress image，but decode bitmap is null");
            return false;
        }
        if (dest == null) {
            ConsoleLogger.error(tag, "dest file is null");
            return false;
        }
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(dest);
            return srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        } catch (FileNotFoundException e) {
            ConsoleLogger.error(tag, "压缩图片失败");
            return false;
        } finally {
            // The stream is closed on every path, including a successful compress.
            FileUtils.close(outputStream);
        }

    }

    /**
     * Prefixes the name with a tag and the current millis, so "a.png" at millis 1000 becomes
     * "wujigame_choose_img_1000_a.png". The original extension stays even though JPEG data is
     * written into the file.
     */
    private File createTempFile(String filename) {
        ConsoleLogger.info(tag, "获取temp路径");

        filename = "wujigame_choose_img_" + System.currentTimeMillis() + "_" + filename;

        String storagePathStr = StorageUtils.getStoragePath(ActivityTracker.getCurrentContext());
        File file = null;
        // An empty storage path, or a directory that cannot be created, yields null, which
        // compressImage rejects.
        if (!TextUtils.isEmpty(storagePathStr)) {
            File storageFile = new File(storagePathStr);

            if (storageFile.exists()) {
                file = new File(storageFile, filename);
            } else if (storageFile.mkdirs()) {
                file = new File(storageFile, filename);
            }

            if (file != null) {
                if (!file.exists()) {
                    // A failed createNewFile is ignored; opening a FileOutputStream on the file
                    // later creates it if it can.
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return file;
    }
}
