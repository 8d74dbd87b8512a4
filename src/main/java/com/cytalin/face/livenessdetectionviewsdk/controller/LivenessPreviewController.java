/*
 * Routes camera preview frames through two stages: a prestart validator first, then a liveness
 * detector. The int field state chooses which stage receives each frame. The constructor builds
 * both detectors on a separate thread and reports success or failure through InitCallback on the
 * supplied handler's thread. Events from both detectors come back to this object and are forwarded
 * to the same InitCallback, and onPrestartSuccess moves the state from prestart to liveness.
 * Frames are ignored until advanceState is called once to leave state 0. A synchronized handover
 * between the init thread and release() makes sure detectors built after a release are freed.
 */
package com.cytalin.face.livenessdetectionviewsdk.controller;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;

import com.cytalin.camerasdk.CameraManager;
import com.cytalin.face.livenessdetectionviewsdk.callbacks.InitCallback;
import com.cytalin.face.livenessdetectorsdk.core.LivenessDetector;
import com.cytalin.face.livenessdetectorsdk.core.LivenessResultListener;
import com.cytalin.face.livenessdetectorsdk.model.ByteKeyPair;
import com.cytalin.face.livenessdetectorsdk.model.FrameData;
import com.cytalin.face.livenessdetectorsdk.model.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.model.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.prestart.PrestartEventListener;
import com.cytalin.face.livenessdetectorsdk.prestart.PrestartValidator;
import com.cytalin.face.livenessdetectorsdk.prestart.event.DetectionEvent;
import com.cytalin.face.livenessdetectorsdk.settings.DetectorSettings;
import com.cytalin.face.livenessdetectorsdk.utilities.io.Logger2;

import junit.framework.Assert;

/**
 * 预览控制器：接收相机预览帧，依次交给预检测器和活体检测器处理，并转发它们的回调。
 */
public class LivenessPreviewController implements
    CameraManager.CameraPreviewDataCallback, LivenessResultListener, PrestartEventListener {
        private static final String TAG = LivenessPreviewController.class.getSimpleName();

        private Activity activity;
        private PrestartValidator prestartDetector;
        private LivenessDetector livenessDetector;
        private Handler handler;
        private InitCallback listener;
        private DetectorSettings detectorSettings;
        /**
         * -1 means not yet computed. The first preview frame fills it and it is never recomputed,
         * so a later change of display rotation is not picked up.
         */
        private int cameraRotation = -1;
        /**
         * Stage selector read by onPreviewFrame. Only advanceState moves it forward, one step per
         * call through 0, 1, 2 and 3, and the init thread sets it to 0 when both detectors are
         * built.
         */
        private int state = 0;
        /**
         * Counts every preview frame, dropped ones included; onPreviewFrame uses it to skip the
         * first frames.
         */
        private int frameCount = 0;
        /**
         * Set by release(); guarded by this.
         */
        private boolean released = false;
        /**
         * 构造函数
         *
         * @param detectorSettings   检测设置
         * @param listener           初始化结果监听器（这里给出的都是异步回调）
         * @param processParameter   图像处理参数
         * @param detectorConfig     活体检测器设置
         * @param hostActivity       activity实例
         * @param workHandler        处理线程Handler
         */
        public LivenessPreviewController(
            final DetectorSettings detectorSettings, final InitCallback listener,
            final ImageProcessParameter processParameter, final LivenessDetectorConfig detectorConfig, final Activity hostActivity,
            final Handler workHandler)
        {
            super();
            // junit's assertNotNull throws AssertionFailedError on a null argument, so
            // construction fails before the init thread is started.
            Assert.assertNotNull(detectorSettings);
            Assert.assertNotNull(listener);
            Assert.assertNotNull(hostActivity);
            Assert.assertNotNull(workHandler);

            activity = hostActivity;
            handler = workHandler;
            this.listener = listener;
            this.detectorSettings = detectorSettings;
            // Detector construction runs on a new thread and the constructor returns at once;
            // until adoptDetectors stores them, prestartDetector and livenessDetector are null.
            Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Declared outside the try so that whatever was built before a failure still
                    // reaches adoptDetectors, which stores it or, after release(), releases it.
                    PrestartValidator prestart = null;
                    LivenessDetector liveness = null;
                    try {
                        // 在工作线程中初始化，结果通过handler异步回调

                        // 初始化预检测器
                        prestart = new PrestartValidator();
                        LivenessDetectorConfig prestartConfig = new LivenessDetectorConfig();
                        prestartConfig.applyPreset(4);
                        prestartConfig.timeoutMs = Integer.MAX_VALUE;   // 让预检测器什么时候都不会因为超时而停止
                        // The controller itself is the validator's listener, so validator events
                        // arrive in onPrestartSuccess and onPrestartFail here and are forwarded.
                        prestart.init(hostActivity, workHandler, LivenessPreviewController.this, processParameter, prestartConfig);

                        // 初始化活体检测器
                        liveness = new LivenessDetector();
                        // Also given the controller as listener, so liveness results pass through
                        // the forwarding methods below.
                        liveness.init(hostActivity, workHandler, LivenessPreviewController.this,
                            processParameter, detectorConfig);
                        // Leaves the controller waiting in state 0; onPreviewFrame ignores frames
                        // until advanceState is called.
                        state = 0;
                    } catch (Exception e) {
                        Logger2.error(TAG, "无法初始化LivenessDetector...", e);
                        // If release() already ran, the partly built detectors are freed here and
                        // no failure callback is posted.
                        if (!adoptDetectors(prestart, liveness)) {
                            return;
                        }
                        // Posted to the work handler so onInitializeFail runs on that handler's
                        // thread, not on the init thread; an exception thrown by the callback is
                        // logged rather than propagated.
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LivenessPreviewController.this.listener.onInitializeFail(e);
                                } catch (Exception e) {
                                    Logger2.error(TAG, "onInitializeFail函数出错，请检查您的事件处理代码",
                                        e);
                                }
                            }
                        });
                        return;
                    }
                    // Same handover as the failure path: after a concurrent release() the
                    // detectors are freed and onInitializeSuccess is not posted.
                    if (!adoptDetectors(prestart, liveness)) {
                        return;
                    }
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LivenessPreviewController.this.listener.onInitializeSuccess();
                            } catch (Exception e) {
                                Logger2.error(TAG, "onInitializeSucc函数出错，请检查您的事件处理代码",
                                    e);
                            }
                        }
                    });
                }
            });
            initThread.setName("InitControllerThread");
            initThread.start();
        }

        /**
         * @return 获得目前状态 : 0 = 未开始，1 = 预检测中，2 = 活体检测中，3 = 已完成
         */
        public int getState() {
            return state;
        }

        /**
         * 进入下一个状态。预检测通过时会调用该函数。
         */
        public void advanceState() {
            // Each call moves exactly one step, so from state 0 two calls are needed to reach
            // liveness detection; state 3 is terminal.
            switch (state) {
                case 0:         // 未开始
                    state = 1;
                    break;
                case 1:         // 预检测中
                    state = 2;
                    // 销毁预检测器
                    try {
                        // Once state is 2, onPreviewFrame no longer touches the validator. If
                        // release throws, the reference is kept and the error is only logged.
                        prestartDetector.release();
                        prestartDetector = null;
                    } catch (Exception e) {
                        Logger2.error(TAG, "无法销毁预检测对象...", e);
                    }
                    break;
                case 2:         // 活体检测中
                    // In state 3 onPreviewFrame matches no case, so frames are no longer passed to
                    // either detector.
                    state = 3;
                    break;
                case 3:         // 已完成
                    break;
            }
        }


        /**
         * Hands over the detectors made on the init thread; after release() they are released at
         * once and false is returned.
         */
        private synchronized boolean adoptDetectors(PrestartValidator prestart, LivenessDetector liveness) {
            // Synchronized with release(), so either release() sees the stored detectors and frees
            // them, or this method sees released set and frees them itself; either way each
            // detector is freed once.
            prestartDetector = prestart;
            livenessDetector = liveness;
            if (released) {
                releaseDetectors();
                return false;
            }
            return true;
        }

        /**
         * 销毁检测器并释放所有引用
         */
        public void release() {
            synchronized (this) {
                // Setting released under the lock lets an init thread that finishes later free the
                // detectors it built, through adoptDetectors.
                released = true;
                try {
                    // 销毁预检测器和活体检测器
                    releaseDetectors();
                    livenessDetector = null;
                    prestartDetector = null;
                    // A second call finds the detector fields already null, so releaseDetectors
                    // does nothing and only these fields are set again.
                    activity = null;
                    handler = null;
                    listener = null;
                } catch (Exception e) {
                    Logger2.error(TAG, "无法销毁VerificationManager...", e);
                }
            }
        }

        private void releaseDetectors() {
            // Called by release() and adoptDetectors, both holding the lock. Each step has its own
            // try, so a failure releasing the validator still lets the liveness detector uninit.
            try {
                if (prestartDetector != null) {
                    prestartDetector.release();
                }
            } catch (Exception e) {
                Logger2.error(TAG, "无法销毁预检测对象...", e);
            }
            try {
                if (livenessDetector != null) {
                    livenessDetector.uninit();
                }
            } catch (Exception e) {
                Logger2.error(TAG, "无法销毁活体检测对象...", e);
            }

            // 置空两个引用
            prestartDetector = null;
            livenessDetector = null;
        }


        /**
         * PreviewCallback的onPreviewFrame事件回调。
         * 根据当前状态把帧交给预检测器或活体检测器处理；前10帧丢弃。
         */
        @Override
        public void onPreviewFrame(byte[] data, CameraManager.CameraProxy cameraProxy, final int systemTimestamp) {
            // Computed once, from a camera's info and the current display rotation, then handed to
            // the static native session params.
            if (cameraRotation == -1) {
                android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
                // The loop stops at the first front-facing camera; when none exists, cameraInfo
                // keeps the last camera's info.
                for(int i = 0; i < numberOfCameras; i++){
                    android.hardware.Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT){
                        break;
                    }
                }

                int displayRotation = 0;
                // Maps the Surface rotation constant to degrees; any other value leaves 0.
                switch (activity.getWindowManager().getDefaultDisplay().getRotation()){
                    case Surface.ROTATION_0: displayRotation = 0; break;
                    case Surface.ROTATION_90: displayRotation = 90; break;
                    case Surface.ROTATION_180: displayRotation = 180; break;
                    case Surface.ROTATION_270: displayRotation = 270; break;
                }

                // The back-facing formula applies only when the chosen camera is not front-facing
                // and the device has more than one camera. Example: orientation 90, display 0
                // gives (90 - 0 + 360) % 360 = 90.
                if (cameraInfo.facing != android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT && numberOfCameras != 1){
                    cameraRotation = (cameraInfo.orientation - displayRotation + 360) % 360;
                } else {
                    // Front-facing formula, also used on single-camera devices. Example:
                    // orientation 270, display 90 gives (360 - (90 + 270) % 360) % 360 = (360 - 0)
                    // % 360 = 0.
                    cameraRotation = (360 - (displayRotation + cameraInfo.orientation) % 360) % 360;
                }

                FrameData.nativeSessionManager.setCameraRotation(cameraRotation);

                Logger2.info(TAG, "Camera Rotation: " + cameraRotation + " & info.facing: " + cameraInfo.facing);
            }


            frameCount ++;

            // frameCount is incremented before this test, so frames 1 through 9 are dropped and
            // frame 10 is the first passed on, whatever the state.
            if(frameCount < 10){
                Logger2.info(TAG, "onPreviewFrame, drop frame id: " + frameCount);
                return;
            }

            Logger2.info(TAG, "[BEGIN] onPreviewFrame, frame id: " + frameCount);
            // The preview size is read from the camera on every frame. LivenessDetector rejects a
            // size that differs from its first frame.
            final Camera.Size previewSize = cameraProxy.getParameters().getPreviewSize();
            final int width = previewSize.width;
            final int height = previewSize.height;

            // Stays false in states 0 and 3 and when a detector throws. The exception is logged,
            // not rethrown, so the camera callback keeps running.
            boolean frameRet = false;
            switch (state) {
                case 0:
                    break;

                case 1: // 预检测中
                    try {
                        Logger2.info(TAG, "mPrestartValidator.doDetection...");
                        frameRet = prestartDetector.appendFrame(data, width, height);
                    } catch (Exception e) {
                        Logger2.error(TAG, "[预检测模块] 无法处理当前帧...", e);
                    }
                    break;

                case 2: // 活体检测中
                    try {
                        Logger2.info(TAG, "mLivenessDetector.doDetection...");
                        frameRet = livenessDetector.doDetection(data, width, height);
                    } catch (Exception e) {
                        Logger2.error(TAG, "[活体检测] 无法处理当前帧...", e);
                    }
                    break;
            }

            Logger2.info(TAG, "[END] onPreviewFrame, 当前帧处理是否处理成功: " + frameRet);
        }


                /* 预检测动作回调 */

        @Override
        public void onPrestartFail(DetectionEvent event, int clientErrCode) {
            // Validator failures pass straight through and leave the state unchanged, so frames
            // keep going to the validator.
            listener.onPrestartFail(event, clientErrCode);
        }

        @Override
        public void onPrestartSuccess(ByteKeyPair result) {
            Logger2.info(TAG, "[BEGIN] onPrestartSuccess");
            // The listener is told first. advanceState then moves the state from 1 to 2 and
            // releases the validator, so the following frames go to the liveness detector.
            listener.onPrestartSuccess(result);

            advanceState();

            Logger2.info(TAG, "[END] onPrestartSuccess");
        }

        @Override
        public void onPrestartError(int errno) {
            Logger2.info(TAG, "[BEGIN] onPrestartFail");
            Logger2.info(TAG, "[END] onPrestartFail");
        }


            /* 活体检测动作回调 */

        @Override
        public void onDetectionResult(ByteKeyPair bundle) {
            // Liveness callbacks are forwarded unchanged, and none of them changes the state.
            listener.onDetectionResult(bundle);
        }

        @Override
        public void onActionEvent(int eventType, ByteKeyPair bundle) {
            listener.onActionEvent(eventType, bundle);
        }


            /* 帧处理结果回调 */
        @Override
        public void onFrameDetected(int actionType, int actionResult, int sessionState, int remainTimeoutMs) {
            listener.onFrameDetected(actionType, actionResult, sessionState, remainTimeoutMs);
        }

        @Override
        public void onActionChanged(int fromActionType, int fromActionResult, int toActionType, int currentActionIndex) {
            listener.onActionChanged(fromActionType, fromActionResult, toActionType, currentActionIndex);
        }
    }
