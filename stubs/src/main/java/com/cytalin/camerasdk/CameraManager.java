package com.cytalin.camerasdk;

import android.hardware.Camera;

import java.util.Arrays;

/**
 * Stand-in for the cytalin camera SDK and the device's camera, which cannot be had here. It opens the front
 * camera for its parameters (preview 640x480) and, while previewing, hands the callback synthetic NV21 frames (a
 * moving grey gradient) about 30 times a second on its own thread.
 */
public class CameraManager {

    public interface CameraPreviewDataCallback {
        void onPreviewFrame(byte[] data, CameraProxy cameraProxy, int timestamp);
    }

    public static class CameraProxy {
        private final Camera camera;

        CameraProxy(Camera camera) {
            this.camera = camera;
        }

        public Camera.Parameters getParameters() {
            return camera.getParameters();
        }
    }

    private CameraProxy proxy;
    private Thread previewThread;

    /** Opens the front camera (the first camera if there is none); false if no camera opens. */
    public boolean open() {
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
            }
        }
        try {
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(640, 480);
            camera.setParameters(parameters);
            proxy = new CameraProxy(camera);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public synchronized void startPreview(final CameraPreviewDataCallback callback) {
        if (proxy == null || previewThread != null) {
            return;
        }
        final CameraProxy camera = proxy;
        previewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Camera.Size size = camera.getParameters().getPreviewSize();
                byte[] frame = new byte[size.width * size.height * 3 / 2];
                Arrays.fill(frame, (byte) 128);
                for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
                    for (int y = 0; y < size.height; y++) {
                        for (int x = 0; x < size.width; x++) {
                            frame[y * size.width + x] = (byte) (x + y + n * 4);
                        }
                    }
                    callback.onPreviewFrame(frame.clone(), camera, (int) (System.nanoTime() / 1000000));
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "CameraPreview");
        previewThread.start();
    }

    public synchronized void stopPreview() {
        if (previewThread != null) {
            previewThread.interrupt();
            previewThread = null;
        }
    }

    public void release() {
        stopPreview();
        if (proxy != null) {
            proxy.camera.release();
            proxy = null;
        }
    }
}
