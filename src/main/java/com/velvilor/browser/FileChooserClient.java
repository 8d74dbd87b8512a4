/*
 * Lets a web page in the WebView pick files: when the page asks, it stores the page's callback,
 * checks storage and camera permissions, then launches a system chooser from the activity. The
 * chooser wraps a GET_CONTENT picker whose MIME type follows the page's accept types. When the
 * page requests capture, it adds camera or video capture intents that write to new files in the
 * public Pictures directory. photoPath records the capture file so that code handling the activity
 * result can pair it with getUriArrayCallback and getChooserRequestCode.
 */
package com.velvilor.browser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileChooserClient extends WebChromeClient {

    /**
     * The host activity supplies the permission checks and the package manager for resolving
     * capture intents, and it receives the chooser result.
     */
    private Activity activity;
    private ValueCallback<Uri> uriCallback;
    /**
     * Holds the page's callback from onShowFileChooser until the chooser result arrives; this
     * class never invokes or clears it.
     */
    private ValueCallback<Uri[]> uriArrayCallback;
    /**
     * Set during openChooser to a "file:" path of the capture output file, or to null when that
     * file could not be created; read back via getPath.
     */
    public String photoPath = null;
    /**
     * Passed to startActivityForResult so the activity can tell this chooser's result apart from
     * others.
     */
    public final int chooserRequestCode = 1111;
    public final int permissionRequestCode = 2222;
    public final int storageRequestCode = 3333;
    private static boolean legacyFlag = true;
    private static String acceptType = "image/*";

    public FileChooserClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

        super.onReceivedTitle(view, title);
    }



    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // Stored before openChooser runs, because the chooser result comes back through the
        // activity rather than as a return value here.
        this.uriArrayCallback = filePathCallback;
        // Returns false when permissions were requested instead of showing a chooser, which tells
        // WebView that this client will not invoke the callback.
        return openChooser(fileChooserParams);
    }

    public ValueCallback<Uri> getUriCallback() {
        return uriCallback;
    }

    public ValueCallback<Uri[]> getUriArrayCallback() {
        return uriArrayCallback;
    }

    public void setUriCallback(ValueCallback<Uri> uriCallback) {
        this.uriCallback = uriCallback;
    }

    public void setUriArrayCallback(ValueCallback<Uri[]> uriArrayCallback) {
        this.uriArrayCallback = uriArrayCallback;
    }

    /**
     * Returns true only after a chooser was started; when checkPermissions fails or the SDK is
     * below 21, nothing is launched and false is returned.
     */
    private boolean openChooser(FileChooserParams fileChooserParams) {

        boolean isAccepted = false;

        if (checkPermissions() && Build.VERSION.SDK_INT >= 21) {

            Intent imageCaptureIntent = null, videoCaptureIntent = null, fileChooserIntent;
            boolean imageAccepted = false, videoAccepted = false;

            outer:
            for (String acceptType: fileChooserParams.getAcceptTypes()) {
                for (String singleType : acceptType.split(", ?+")) {
                    switch (singleType) {
                        case "image/*":
                            imageAccepted = true;
                            break;
                        case "video/*":
                            videoAccepted = true;
                            break;
                        case "*/*":
                            imageAccepted = true;
                            videoAccepted = true;
                            break outer;
                    }
                }
            }

            if (fileChooserParams.getAcceptTypes().length == 0) {
                imageAccepted = true;
                videoAccepted = true;
            }

            if (imageAccepted && fileChooserParams.isCaptureEnabled()) {
                imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (imageCaptureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        // When the file cannot be created the IOException is swallowed, leaving
                        // photoFile null for the check below.
                        photoFile = createImageFile();
                        imageCaptureIntent.putExtra("PhotoPath", photoPath);
                    } catch (IOException ex) { }
                    if (photoFile != null) {
                        // The "file:" prefix makes photoPath a URI string, while EXTRA_OUTPUT
                        // tells the camera app where to write the photo.
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        photoPath = null;
                        // Without an output file the image intent is dropped, so the chooser
                        // offers no image capture.
                        imageCaptureIntent = null;
                    }
                }
            }

            // Like the image branch, this checks the capture flag. It sets photoPath only when no
            // image capture intent was prepared, so the path keeps naming the image file.
            if (videoAccepted && fileChooserParams.isCaptureEnabled()) {
                videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (videoCaptureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    File videoFile = null;
                    try {
                        videoFile = createVideoFile();
                    } catch (IOException ex) { }
                    if (videoFile != null) {
                        if (imageCaptureIntent == null) {
                            photoPath = "file:" + videoFile.getAbsolutePath();
                        }
                        videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                    } else {
                        if (imageCaptureIntent == null) {
                            photoPath = null;
                        }
                        videoCaptureIntent = null;
                    }
                }
            }

            fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);

            // The type follows the page's accept types as parsed above.
            fileChooserIntent.setType(imageAccepted && !videoAccepted ? "image/*"
                    : videoAccepted && !imageAccepted ? "video/*" : "*/*");

            Intent[] intentArray;

            // Collects whichever capture intents are still non-null; an empty array is still valid
            // as EXTRA_INITIAL_INTENTS.
            if(imageCaptureIntent != null && videoCaptureIntent != null) {
                intentArray = new Intent[]{imageCaptureIntent, videoCaptureIntent};
            } else if (imageCaptureIntent != null) {
                intentArray = new Intent[]{imageCaptureIntent};
            } else if (videoCaptureIntent != null) {
                intentArray = new Intent[]{videoCaptureIntent};
            } else {
                intentArray = new Intent[0];
            }

            // EXTRA_INITIAL_INTENTS entries appear as extra choices beside the targets of the
            // wrapped picker intent.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileChooserIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");
            // Capture intents are offered only when capture is enabled.
            if (fileChooserParams.isCaptureEnabled()) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            }
            // The result reaches the activity's onActivityResult tagged with chooserRequestCode.
            activity.startActivityForResult(chooserIntent, chooserRequestCode);
            isAccepted = true;
        }

        return isAccepted;
    }

    /**
     * On API 23 and up, if either storage write or camera permission is missing, both are
     * requested with request code 1 and false is returned at once, so that call shows no chooser;
     * below 23 permissions are granted at install and this returns true.
     */
    private boolean checkPermissions() {
        boolean isEnabled = true;

        if (Build.VERSION.SDK_INT >= 23
             && (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
              != PackageManager.PERMISSION_GRANTED)) {
            isEnabled = false;
            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }
                    , 1);
        }

        return isEnabled;
    }

    /**
     * The prefix holds the current time to the second; createTempFile creates the file on disk and
     * inserts a generated string before the suffix, so two calls in the same second still get
     * distinct files.
     */
    private File createImageFile() throws IOException {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + time + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Uses the same temp-file scheme as createImageFile, with a file_ prefix and a .3gp suffix,
     * also in the public Pictures directory.
     */
    private File createVideoFile() throws IOException {
        String time = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String videoFileName = "file_" + time + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(videoFileName, ".3gp", storageDir);
    }

    /**
     * Null until openChooser has created a capture file, and null again after a failed creation.
     */
    public String getPath() {
        return photoPath;
    }

    public int getChooserRequestCode() {
        return chooserRequestCode;
    }
}
