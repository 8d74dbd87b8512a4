/*
 * Runs one face liveness session around a camera and the SDK's preview controller. onCreate builds
 * the controller with this activity as its callback, and the controller's init results are routed
 * to onDetectorReady or onDetectorInitFail; the preview starts only once the detectors are ready.
 * The previewing flag is the shared state that lets onResume reopen the camera that onPause
 * released. Detection callbacks become LivenessResult objects carrying the SDK's salt bytes, and
 * action changes swap the prompt text.
 */
package com.velvilor.wallet.face.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.cytalin.camerasdk.CameraManager;
import com.cytalin.face.livenessdetectionviewsdk.callbacks.InitCallback;
import com.cytalin.face.livenessdetectionviewsdk.controller.LivenessPreviewController;
import com.cytalin.face.livenessdetectorsdk.model.ActionHints;
import com.cytalin.face.livenessdetectorsdk.model.ByteKeyPair;
import com.cytalin.face.livenessdetectorsdk.model.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.model.LivenessResult;
import com.cytalin.face.livenessdetectorsdk.prestart.event.DetectionEvent;
import com.cytalin.face.livenessdetectorsdk.settings.DetectorSettings;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;

/**
 * 活体检测页基类：打开相机，把预览帧交给活体控制器，按当前动作显示提示语。
 * Hooks for subclasses: onDetectorReady() once the detectors are ready (the preview starts), startDetection() to
 * begin, onDetectorInitFail(Throwable) when they cannot start, onLivenessSuccess(result) when liveness passed (the
 * result holds the evidence), onLivenessFail(status, result) when it failed or timed out. The controller's callbacks
 * arrive on the main thread.
 */
public abstract class BaseLivenessActivity extends BaseActivity implements InitCallback {

    private final CameraManager camera = new CameraManager();
    private LivenessPreviewController controller;
    private TextView promptText;
    /**
     * Set true only after onDetectorReady starts the preview, and cleared when liveness ends or a
     * reopen fails; onResume restarts the camera only while it is true.
     */
    private boolean previewing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_face_liveness);
        setTitleName(getString(R.string.wifipay_face));
        promptText = findViewById(R.id.tv_liveness_prompt);
        // This activity is passed both as the context and as the InitCallback that receives init,
        // detection and action callbacks. The handler is bound to the main looper.
        controller = new LivenessPreviewController(new DetectorSettings(), this, null, new LivenessDetectorConfig(),
                this, new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause released the camera, so it has to be reopened here. On failure the flag is
        // cleared so later resumes stop retrying, and the prompt shows the failure text.
        if (previewing) {
            if (camera.open()) {
                camera.startPreview(controller);
            } else {
                previewing = false;
                promptText.setText(R.string.wifipay_face_live_fail);
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause, so it is freed whenever the screen leaves
        // the foreground.
        camera.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        camera.release();
        // The camera is released before the controller, so the preview no longer feeds frames into
        // a controller that is being released.
        controller.release();
        super.onDestroy();
    }

    public void onDetectorReady() {
        // The first preview starts here. previewing is set only when the camera opened, so a
        // failed open leaves onResume doing nothing.
        if (camera.open()) {
            camera.startPreview(controller);
            previewing = true;
        } else {
            promptText.setText(R.string.wifipay_face_live_fail);
        }
    }

    public void startDetection() {
        controller.advanceState();
    }

    public void onDetectorInitFail(Throwable error) {
        promptText.setText(R.string.wifipay_face_live_fail);
    }

    /**
     * The preview is stopped but the camera stays open until onPause. Subclasses that override
     * this must call super, or previewing stays true and onResume restarts the preview.
     */
    public void onLivenessSuccess(LivenessResult result) {
        camera.stopPreview();
        previewing = false;
    }

    /**
     * status is the eventType that onActionEvent received. As with success, overriding without
     * super leaves previewing true.
     */
    public void onLivenessFail(int status, LivenessResult result) {
        camera.stopPreview();
        previewing = false;
        promptText.setText(R.string.wifipay_face_live_fail);
    }

    @Override
    public void onInitializeSuccess() {
        onDetectorReady();
    }

    @Override
    public void onInitializeFail(Throwable error) {
        onDetectorInitFail(error);
    }

    @Override
    public void onDetectionResult(ByteKeyPair resultBundle) {
        // Only the pair's salt bytes are carried over, as the result's evidence.
        LivenessResult result = new LivenessResult();
        result.evidence = resultBundle.saltBytes;
        onLivenessSuccess(result);
    }

    @Override
    public void onActionEvent(int eventType, ByteKeyPair eventBundle) {
        // Every action event is treated as a failure, and its event type becomes the status. With
        // a null bundle the result's evidence is left unset.
        LivenessResult result = new LivenessResult();
        if (eventBundle != null) {
            result.evidence = eventBundle.saltBytes;
        }
        onLivenessFail(eventType, result);
    }

    /**
     * Per-frame progress, including the remaining timeout, is ignored, so no countdown is shown.
     */
    @Override
    public void onFrameDetected(int actionType, int actionResult, int sessionState, int remainTimeoutMs) {
    }

    @Override
    public void onActionChanged(int fromActionType, int fromActionResult, int toActionType, int currentActionIndex) {
        // Only the action being moved to decides the prompt; the action being left is ignored.
        showHint(toActionType);
    }

    @Override
    public void onPrestartSuccess(ByteKeyPair bytekeyPair) {
    }

    @Override
    public void onPrestartFail(DetectionEvent detectionEvent, int remainTimeMs) {
        // A prestart failure shows the hint the SDK names for action type 0.
        showHint(0);
    }

    @Override
    public void onPrestartError(int errorCode) {
    }

    /** The SDK names each action's hint; the text is the string resource of that name. */
    private void showHint(int actionType) {
        int id = getResources().getIdentifier(ActionHints.getStepHint(actionType), "string", getPackageName());
        // getIdentifier returns 0 when no string resource has that name; the prompt then keeps its
        // previous text.
        if (id != 0) {
            promptText.setText(id);
        }
    }
}
