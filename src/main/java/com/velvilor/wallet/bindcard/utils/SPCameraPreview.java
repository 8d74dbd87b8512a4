/*
 * Camera preview surface built on the android.hardware.Camera API. surfaceCreated opens and
 * configures the camera and surfaceDestroyed stops and releases it, so the surface callbacks own
 * its lifetime. All four public camera methods do nothing while camera is null. previewStarted
 * stops parameters being applied twice while a surface lives, and a shake reported by
 * ShakeDetector triggers one autofocus.
 */
package com.velvilor.wallet.bindcard.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class SPCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private static String TAG = SPCameraPreview.class.getName();
    private boolean previewStarted;
    private boolean focusEnabled = false;
    private CameraFrameProcessor frameProcessor;
    private ShakeDetector shakeDetector;

    public SPCameraPreview(Context context) {
        super(context);
        init(context);
    }

    public SPCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SPCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SPCameraPreview(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The shake listener calls this view's autoFocus, which does nothing whenever camera is
        // null.
        shakeDetector = ShakeDetector.getInstance(context);
        shakeDetector.setListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                //晃动时触发 自动对焦一次
                autoFocus();
            }
        });
    }


    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        camera = CameraUtils.openCamera();
        try {
            // If openCamera returns null, nothing is configured and the view has no camera until
            // the next surfaceCreated.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                Camera.Parameters parameters = camera.getParameters();
                // Portrait uses 90 degrees for both the on-screen preview and the rotation set for
                // captured pictures; any other orientation uses 0.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    camera.setDisplayOrientation(90);
                    parameters.setRotation(90);
                } else {
                    camera.setDisplayOrientation(0);
                    parameters.setRotation(0);
                }

                List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                Camera.Size perfectSize = pickPreviewSize(previewSizes);
                // With no 16:9 size the code falls back to 1920x1080. If the device rejects the
                // sizes, setParameters throws and the catch block retries without them.
                if (perfectSize != null) {
                    parameters.setPreviewSize(perfectSize.width, perfectSize.height);
                    parameters.setPictureSize(perfectSize.width, perfectSize.height);
                } else {
                    parameters.setPreviewSize(1920, 1080);
                    parameters.setPictureSize(1920, 1080);
                }

                // Parameters are applied, preview started and frameProcessor created each time a
                // surface is created.
                if (!previewStarted) {
                    camera.setParameters(parameters);
                    camera.startPreview();
                    autoFocus(); //防止初始化时 未对焦
                    previewStarted = true;
                    frameProcessor = new CameraFrameProcessor(camera);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
            // The retry keeps the orientation settings but leaves the sizes at their defaults. It
            // neither sets previewStarted nor creates a frameProcessor.
            try {
                //假如设置预览失败 不设置预览尺寸 再尝试打开一次预览
                Camera.Parameters parameters = camera.getParameters();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    camera.setDisplayOrientation(90);
                    parameters.setRotation(90);
                } else {
                    camera.setDisplayOrientation(0);
                    parameters.setRotation(0);
                }
                camera.setParameters(parameters);
                camera.startPreview();
                autoFocus(); //防止初始化时 未对焦
            } catch (Exception e2) {
                e.printStackTrace();
                // After both attempts fail, camera is released and dropped, so autoFocus, takePhoto,
                // toggleFlash and startPreview all do nothing.
                camera.release();
                camera = null;
            }
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    /**
     * Clearing previewStarted lets the next surfaceCreated apply parameters and start the preview
     * on the newly opened camera.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewStarted = false;
    }

    // Picks the widest supported size with a 16:9 aspect ratio.
    private Camera.Size pickPreviewSize(List<Camera.Size> supportedSizes) {
        // Ratios are compared with exact float equality. 1920x1080 and 1280x720 both divide to the
        // same float as 16/9, while 854x480 gives about 1.779 and is skipped. With those three
        // sizes the result is 1920x1080; with no exact match, or an empty list, it is null.
        float ratio = 16.0f / 9.0f;
        Camera.Size perfectSize = null;
        for (Camera.Size curSizes : supportedSizes) {
            float cur = (float) curSizes.width / curSizes.height;
            if (cur == ratio) {
                if (perfectSize == null || curSizes.width > perfectSize.width) {
                    perfectSize = curSizes;
                }
            }
        }
        return perfectSize;
    }

    public void autoFocus() {
        if (camera != null) {
            try {
                // Passing null starts a focus cycle with no completion callback, and any exception
                // is logged and swallowed.
                camera.autoFocus(null);
            } catch (Exception e) {
                Log.d(TAG, "takePhoto " + e);
            }
        }
    }

    /**
     * Returns true only when the mode was "off" and is now torch. Any other mode, including null,
     * is set to off and false is returned, as it is with no camera. Two calls starting from off
     * return true, then false.
     */
    public boolean toggleFlash() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if ("off".equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                return true;
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        }
        return false;
    }

    public void takePhoto(Camera.PictureCallback pictureCallback) {
        if (camera != null) {
            try {
                // Only the JPEG callback is given. This API stops the preview after a picture, and
                // startPreview resumes it.
                camera.takePicture(null, null, pictureCallback);
            } catch (Exception e) {
                Log.d(TAG, "takePhoto " + e);
            }
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * Only the shake detector is stopped here; surfaceDestroyed releases the camera.
     */
    public void onStop() {
        if (shakeDetector != null) {
            shakeDetector.onStop();
        }
    }
}
