/*
 * Captures a photo of an identity card with a full-screen camera. The preview sits in a 9:16
 * portrait box, a tap on it focuses, and a shutter button takes one photo. The JPEG bytes are
 * decoded and processed on a pool thread: the image is rotated upright if it is landscape, cropped
 * to a fixed band of the frame and written to app-private storage. The file path then goes back to
 * the caller with RESULT_OK. The two bitmap fields are shared between the pool thread and a
 * UI-thread cleanup that recycles them afterwards, and pausing or stopping the activity stops the
 * preview.
 */
package com.velvilor.wallet.user.activity.realname.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bindcard.utils.SPCameraPreview;
import com.velvilor.wallet.bizbase.ui.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SPGetIDCardActivity extends BaseActivity implements View.OnClickListener {

    private SPCameraPreview cameraPreview;
    private ImageView takeButton;
    /**
     * Written on the pool thread, then read and recycled on the UI thread in the cleanup step.
     */
    private Bitmap pictureBitmap;
    private Bitmap cropBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_take_idcard);
        initViews();
    }

    private void initViews() {
        cameraPreview = (SPCameraPreview) findViewById(R.id.camera_surface);
        takeButton = (ImageView) findViewById(R.id.camera_take);
        RelativeLayout.LayoutParams layoutParams;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Uses the short screen side as the width so the box fits in either orientation. The
        // height is width times 16/9, so 1080 px gives 1920 px.
        float w = Math.min(dm.widthPixels, dm.heightPixels);
        float rpx = w / 9f * 16f;
        layoutParams = new RelativeLayout.LayoutParams((int) w, (int) rpx);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cameraPreview.setLayoutParams(layoutParams);
        cameraPreview.setOnClickListener(this);
        takeButton.setOnClickListener(this);
        hideKeyboard(cameraPreview);
        // This Handler is bound to the main looper because it is created from onCreate, and the
        // preview becomes visible 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraPreview.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.camera_surface) {
            cameraPreview.autoFocus();
        } else if (v.getId() == R.id.camera_take) {
            takePicture();

        }
    }

    private void takePicture() {
        // The preview stays disabled, so taps on it don't trigger autofocus, until the UI-thread
        // cleanup re-enables it.
        cameraPreview.setEnabled(false);
        cameraPreview.takePhoto(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, final Camera camera) {
                // The preview is stopped once the bytes arrive, and decoding and file I/O then run
                // off the main thread.
                camera.stopPreview();
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pictureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            WindowManager wm = getWindowManager();
                            DisplayMetrics outMetrics = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(outMetrics);
                            int width = pictureBitmap.getWidth();
                            int height = pictureBitmap.getHeight();
                            // Landscape frames are rotated 90 degrees clockwise so the crop
                            // fractions below always apply to a portrait image.
                            if (width > height) {
                                Matrix m = new Matrix();
                                m.postRotate(90);
                                pictureBitmap = Bitmap.createBitmap(pictureBitmap, 0, 0, pictureBitmap.getWidth(),
                                        pictureBitmap.getHeight(), m, true);
                                width = pictureBitmap.getWidth();
                                height = pictureBitmap.getHeight();
                            }
                            // The crop band starts at 7% of the width from the left and 27% of the
                            // height from the top. Its width is the full width less 1.8 times the
                            // left margin, and its height is 30% of the height. For 1080x1920 that
                            // gives left 75, top 518, width 945 and height 576, ending at x 1020
                            // and y 1094, inside the frame.
                            int screenLeft = (int) (width * 0.07);
                            int screenTop = (int) (height * 0.27);
                            int bitmapLeft = screenLeft;
                            int bitmapTop = screenTop;
                            int bitmapWidth = (int) (width - screenLeft * 1.8);
                            int bitmapHeight = (int) (height * 0.30);
                            cropBitmap = Bitmap.createBitmap(pictureBitmap, bitmapLeft, bitmapTop, bitmapWidth, bitmapHeight);
                            File saveFile = saveBitmap(cropBitmap);
                            // A failed save returns with no result set, but the finally block
                            // still re-enables the preview and frees the bitmaps.
                            if (saveFile == null) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("path", saveFile.getAbsolutePath());
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Cleanup runs on the UI thread after success, failure or an
                            // exception. The file is already written by then, so recycling the
                            // bitmaps loses nothing the caller needs.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cameraPreview.setEnabled(true);
                                    if (pictureBitmap != null) {
                                        pictureBitmap.recycle();
                                    }
                                    if (cropBitmap != null) {
                                        cropBitmap.recycle();
                                    }
                                }
                            });

                        }
                    }
                });

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview whenever the activity leaves the foreground.
        if (cameraPreview != null) {
            cameraPreview.onStop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cameraPreview != null) {
            cameraPreview.onStop();
        }

    }

    private void hideKeyboard(View editView) {
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager) editView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports itself active, using the preview's
        // window token since no text field is involved.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editView.getApplicationWindowToken(), 0);
        }
    }

    private File saveBitmap(Bitmap bitmap) {
        // Files go into a "Boohee" folder under the app's files directory, named with the current
        // milliseconds. If compressing or writing fails, the error is logged, the partial file is
        // deleted and null is returned.
        File file = new File(getFilesDir().getAbsolutePath(), "Boohee");
        if (!file.exists()) {
            file.mkdir();
        }
        String filename = System.currentTimeMillis() + ".jpeg";
        File mediaImage = new File(file, filename);
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(mediaImage);
            // Compresses at quality 100. A false return leaves saved unset, so the file is deleted
            // below. The stream closed here is closed again in finally, and FileOutputStream
            // ignores the second close.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
                out.close();
                saved = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            mediaImage.delete();
            return null;
        }
        return mediaImage;
    }
}
