/*
 * Runs a camera liveness check that steps the user through a sequence of detection actions.
 * onResume opens the front camera when one exists, otherwise the back one, and sizes the preview
 * and face mask to match it. Once the TextureView surface is available, the preview starts, the
 * activity registers as the detector's listener, and every preview frame goes to the Detector with
 * its size and a rotation. Restarting resets the detector to the first entry of the helper's step
 * list, and each step switch updates the helper's views and plays a voice prompt. Pausing closes
 * camera and audio and finishes the activity, and onDestroy releases the detector and stops the
 * background thread.
 */
package com.velvilor.wallet.ksface.ui;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.FaceQualityManager;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.face.navigation.FaceActivityNavigator;
import com.velvilor.wallet.ksface.view.CircleProgressBar;
import com.velvilor.wallet.ksface.view.FaceMask;

import utils.ConUtil;
import utils.DialogUtil;
import utils.ICamera;
import utils.IDetection;
import utils.IMediaPlayer;
import utils.Screen;

/**
 * One object serves as the camera frame callback, the surface lifecycle listener and the
 * detector's result listener, so all three share the fields below.
 */
public class SPLivenessActivity extends BaseActivity implements Camera.PreviewCallback,
        TextureView.SurfaceTextureListener, Detector.DetectionListener {

    private IDetection detectionHelper;
    private ICamera cameraHelper;
    private boolean previewPending;
    private DialogUtil dialogHelper;
    private Detector detector;
    private IMediaPlayer mediaPlayer;
    private TextureView textureView;
    private RelativeLayout rootLayout;
    private LinearLayout bottomTipsHead;
    private ProgressBar progressBar;
    private FaceMask faceMask;
    private FaceQualityManager faceQualityManager;
    private RelativeLayout timeoutLayout;
    private TextView timeoutText;
    private CircleProgressBar timeoutProgressBar;
    private TextView promptText;
    private Handler mainHandler;
    /**
     * Started in init and quit in onDestroy; its looper backs mHandler.
     */
    private HandlerThread mHandlerThread = new HandlerThread("videoEncoder");
    private Handler mHandler;
    private int sceneType;
    private boolean walletInner;
    private String ticket;
    // 重新开始检测，并切换到第一个检测动作
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            // Resets the detector first, then shows the first step with a delay of 10 passed to
            // changeType; the null check skips the step switch when the helper has no step list.
            restartDetection();
            if (detectionHelper.mDetectionSteps != null) {
                switchDetectionStep(detectionHelper.mDetectionSteps.get
                        (0), 10);
            }
        }
    };
    private int retryCount = 0;
    /**
     * Zero marks the first action, which makes switchDetectionStep play that step's own prompt;
     * restartDetection sets it back to zero.
     */
    private int stepIndex = 0;
    /**
     * True only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed, and it gates
     * startPreviewIfReady.
     */
    private boolean surfaceReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.liveness_layout);
        // init must run first because initDetector uses dialogHelper and detectionHelper, which
        // init creates.
        init();
        initDetector();
    }

    private void init() {
        Screen.initialize(this);
        mainHandler = new Handler();
        // The thread has to be started before getLooper, which returns null for a thread that is
        // not alive.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        mediaPlayer = new IMediaPlayer(this);
        dialogHelper = new DialogUtil(this);
        rootLayout = (RelativeLayout) findViewById(R.id.liveness_layout_rootRel);

        detectionHelper = new IDetection(this, rootLayout);

        faceMask = (FaceMask) findViewById(R.id.liveness_layout_facemask);

        cameraHelper = new ICamera();
        promptText = (TextView) findViewById(R.id.liveness_layout_promptText);
        textureView = (TextureView) findViewById(R.id.liveness_layout_textureview);
        textureView.setSurfaceTextureListener(this);
        progressBar = (ProgressBar) findViewById(R.id.liveness_layout_progressbar);
        progressBar.setVisibility(View.INVISIBLE);
        bottomTipsHead = (LinearLayout) findViewById(R.id.liveness_layout_bottom_tips_head);
        bottomTipsHead.setVisibility(View.VISIBLE);
        timeoutLayout = (RelativeLayout) findViewById(R.id.detection_step_timeoutRel);
        timeoutText = (TextView) findViewById(R.id.detection_step_timeout_garden);
        timeoutProgressBar = (CircleProgressBar) findViewById(R.id.detection_step_timeout_progressBar);
        detectionHelper.viewsInit();

        // Falls back to -1, null and false when the launching intent lacks these extras.
        sceneType = getIntent().getIntExtra("type_key", -1);
        ticket = getIntent().getStringExtra("ticket_key");
        walletInner = getIntent().getBooleanExtra("is_wallet_inner_key", false);

    }

    private void initDetector() {
        DetectionConfig config = new DetectionConfig.Builder().build();
        detector = new Detector(SPLivenessActivity.this, config);
        boolean isSuccess = detector.init(SPLivenessActivity.this, ConUtil.readModel(SPLivenessActivity.this), "");
        // A failed init only shows a dialog; the activity keeps running with this detector.
        if (!isSuccess) {
            dialogHelper.showDialog(getString(R.string.meglive_detect_initfailed));
        }
        // The helper's animation setup runs off the main thread, so onCreate returns without
        // waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                detectionHelper.animationInit();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        previewPending = false;
        // Prefers the front camera and falls back to the back camera.
        int cameraId = (ICamera.hasFrontFacingCamera()) ? Camera.CameraInfo.CAMERA_FACING_FRONT :
                Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera camera = cameraHelper.openCamera(this, cameraId);
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // The mask is told the facing of the camera that was actually opened, read back from
            // CameraInfo.
            faceMask.setFrontal(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            RelativeLayout.LayoutParams layoutParam = cameraHelper.getLayoutParam();
            textureView.setLayoutParams(layoutParam);
            faceMask.setLayoutParams(layoutParam);
            faceQualityManager = new FaceQualityManager(0.5f, 0.5f);
            //检测动画初始化重置
            detectionHelper.mCurShowIndex = -1;
        } else {
            dialogHelper.showDialog(getString(R.string.meglive_camera_initfailed));
        }
    }

    private void restartDetection() {
        // With no open camera the restart does nothing, which leaves the progress bar, step index
        // and detector as they were.
        if (cameraHelper.mCamera != null) {
            progressBar.setVisibility(View.INVISIBLE);
            detectionHelper.detectionTypeInit();
            stepIndex = 0;
            detector.reset();
            // Relies on detectionTypeInit having filled mDetectionSteps with at least one step.
            detector.changeDetectionType(detectionHelper.mDetectionSteps.get(0));
        }
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Example: a camera angle of 90 gives 360 - 90 = 270 for the front camera, and the back
        // camera subtracts another 180 to give 90.
        int orientation = 360 - cameraHelper.getCameraAngle(this);

        if (cameraHelper.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            orientation -= 180;
        }
        detector.doDetection(nv21, size.width, size.height, orientation);
    }

    public void switchDetectionStep(Detector.DetectionType step, long delay) {
        detectionHelper.changeType(step, delay);
        faceMask.setFaceInfo(null);
        // The first step plays its own sound at once; later steps first play the well-done clip
        // and pass the step to the completion listener.
        if (stepIndex == 0) {
            mediaPlayer.doPlay(mediaPlayer.getSoundRes(step));
        } else {
            mediaPlayer.doPlay(R.raw.meglive_well_done);
            mediaPlayer.setOnCompletionListener(step);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The flag must be set before startPreviewIfReady, or that call would skip starting the
        // preview.
        surfaceReady = true;
        startPreviewIfReady();
        detector.setDetectionListener(this);
        cameraHelper.actionDetect(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceReady = false;
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void startPreviewIfReady() {
        if (surfaceReady) {
            cameraHelper.startPreview(textureView.getSurfaceTexture());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops every pending runnable and message on mainHandler, so none of them runs after the
        // camera is closed.
        mainHandler.removeCallbacksAndMessages(null);
        cameraHelper.closeCamera();
        mediaPlayer.close();
        // Finishing on pause ends the check instead of leaving it to resume later.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (detector != null) {
            detector.release();
        }
        dialogHelper.onDestory();
        detectionHelper.onDestroy();
        if (mHandlerThread != null) {
            // quitSafely exists from API 18 on and lets messages already due finish; older devices
            // use quit, which drops pending messages.
            if (Build.VERSION.SDK_INT >= 18) {
                mHandlerThread.quitSafely();
            } else {
                mHandlerThread.quit();
            }
        }
    }

    @Override
    public boolean isBackBlocked() {
        // Sends the entry activity result code 2 with a cancel message, then defers to the base
        // class for the return value.
        Bundle extras = new Bundle();
        extras.putInt("code", 2);
        extras.putString("message", "取消");
        FaceActivityNavigator.launch(this, SPFaceLivenessEntryActivity.class, extras);
        return super.isBackBlocked();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key sends the same cancel extras as isBackBlocked and still passes the
            // event on to super.
            case KeyEvent.KEYCODE_BACK:
                Bundle extras = new Bundle();
                extras.putInt("code", 2);
                extras.putString("message", "取消");
                FaceActivityNavigator.launch(this, SPFaceLivenessEntryActivity.class, extras);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
