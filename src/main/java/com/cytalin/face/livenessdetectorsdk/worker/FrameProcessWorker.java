package com.cytalin.face.livenessdetectorsdk.worker;

import android.os.Handler;
import android.util.Base64;

import com.cytalin.face.livenessdetectorsdk.core.config.DetectorConfig;
import com.cytalin.face.livenessdetectorsdk.core.LivenessDetector;
import com.cytalin.face.livenessdetectorsdk.core.LivenessResultListener;
import com.cytalin.face.livenessdetectorsdk.model.ByteKeyPair;
import com.cytalin.face.livenessdetectorsdk.model.FrameBuffer;
import com.cytalin.face.livenessdetectorsdk.model.FrameData;
import com.cytalin.face.livenessdetectorsdk.model.LivenessFrameResult;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.FrameVerifier;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.VerifyFrame;
import com.cytalin.face.livenessdetectorsdk.utilities.io.ImageUtil;
import com.cytalin.face.livenessdetectorsdk.utilities.io.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame Process Worker
 */
public class FrameProcessWorker extends Thread {
    // Reference to the LivenessDetector
    private LivenessDetector detector;

    // Fields relate to the (queue of	 Frame Data)
    private FrameBuffer frameQueue;                    // (Queue of	 Frame Data) to be processed.

    // Fields relate to the Result Listener Callback (of the client APP)
    private Handler mHandler;                        // The Main Thread Handle, used to asynchronously invoke the Callback
    private LivenessResultListener callback;        // Callback to be invoked when liveness detection completes (or error occurs)


    // Tool object used to verify the frame
    private FrameVerifier verifier;                    // The facade used to access native face detector

    // Fields relate to the control
    private boolean running;                        // True when [FrameProcessWorker] should still run


    // 初始化状态
    private int mActionType = 0;
    private int mActionIndex = -1;

    private String sessionToken = "";

    /**
     * Handler, listener, buffer and verifier are read from the detector once, here. A null
     * sessionToken becomes an empty string so it can always be passed to buildEvidence.
     */
    public FrameProcessWorker(LivenessDetector detector, String sessionToken) {
        this.setName("LivenessDetectorWorker");
        this.detector = detector;
        this.mHandler = this.detector.getHandler();
        this.callback = this.detector.getResultListener();
        this.frameQueue = this.detector.getFrameBuffer();
        this.verifier = this.detector.getSessionManager();
        this.running = true;
        this.sessionToken = sessionToken;
        if (this.sessionToken == null) {
            this.sessionToken = "";
        }
    }


    @Override
    public void run() {
        // The loop ends only on interrupt or when frameQueue is null. Clearing running does not
        // stop it; frames are still taken off the queue and then dropped.
        while (frameQueue != null && !this.isInterrupted()) {
            try {
                FrameData frameData;
                try {
                    frameData = frameQueue.take();
                } catch (InterruptedException e) {
                    break;
                }
                // A frame is processed only while running and once the static native session
                // handle is set. Otherwise the frame is removed from the queue and discarded.
                if (running && null != FrameData.nativeSessionManager && null != frameData) {
                    processFrame(frameData);
                }
            }  // try
            catch (Exception e) {
                // An exception from one frame is logged and the loop goes on to the next frame.
                Logger2.exception("LivenessDetectorWorker", "Unexpected Exception at LivenessDetectorWorker::run", e);
            }
        }
        // References are dropped once the loop ends so the detector and listener are no longer
        // held by this thread.
        frameQueue = null;
        detector = null;
        callback = null;
        verifier = null;
    }

    private void processFrame(final FrameData frameData) {
        // If 'LivenessDetectionWorker' is destroyed, do not process frame (thus, return immediately)
        if (!running) {
            return;
        }
        // Prepare reference to the CallBack function
        final LivenessResultListener callback = this.callback;
        if (null == verifier) {
            return;
        }
        //开始处理帧
        String rawString = verifier.appendFrame(
                frameData.data,
                FrameData.nativeSessionManager,
                frameData.dataFormat,
                frameData.timestamp,
                70,
                DetectorConfig.useLocalModel
        );
        // Create APPEND_FRAME_RESULT (from the raw string returned by the verifier)
        final LivenessFrameResult frameResult = new LivenessFrameResult();
        Logger2.debug("LivenessDetectorWorker", "LivenessFrameResult: " + rawString);
        // A parse failure drops the frame without any callback. A non-zero return code is only
        // logged, and the result is still used.
        boolean parseSuccess = frameResult.readFromString(rawString);
        if (parseSuccess) {
            if (frameResult.returnCode != 0) {
                Logger2.error("LivenessDetectorWorker", "AppendFrame Unexpected Return Value: " + frameResult.returnCode);
            }
        } else {
            // If parse error occurs, exit
            return;
        }
        // No error, now start examine the new frame result.
        final int currentIndex = frameResult.currentActionIndex;
        // currentActionIndex indexes actionTypes. The last entry of actionResults is taken as the
        // outcome of the latest frame.
        final int actionType = frameResult.actionTypes.get(currentIndex);
        // 每次都返回当前正在做的动作以及通过或者不通过
        final int lastResult = frameResult.actionResults.get(frameResult.actionResults.size() - 1);
        final int sessionState = frameResult.sessionState;
        final int remainTimeoutMs = frameResult.remainTimeoutMs;
        // mActionType starts at 0, so the first parsed frame always counts as a change and is
        // reported with from type and from result 0.
        boolean actionChanged = (mActionType != actionType || mActionIndex != currentIndex);
        // Callbacks are posted to the handler in a fixed order: onFrameDetected, then
        // onActionChanged, then the final result. The listener runs them on the handler's thread
        // in that order.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onFrameDetected(actionType, lastResult, sessionState, remainTimeoutMs);
                    } catch (Exception e) {
                        Logger2.exception("LivenessDetectorWorker", "Unexpected Exception", e);
                    }
                }// if (callback != null)
            }
        });
        if (actionChanged) {
            final int fromActionType;        // fromActionType: 0 if not exist (i.e. this is the first action)
            final int fromActionResult;
            final int toActionType;

            // For any action after the first, the previous action is at currentIndex - 1.
            if (mActionType != 0) {
                // This is not the first action
                int fromIndex = (currentIndex - 1);
                if (fromIndex < 0) {
                    Logger2.severe("LivenessDetectorWorker", "First Action should never be 'isActionChanged'.");
                }
                fromActionType = frameResult.actionTypes.get(fromIndex);
                fromActionResult = frameResult.actionResults.get(fromIndex);

            } else {
                // This is (reporting) the first action
                fromActionType = 0;
                fromActionResult = 0;
            }
            toActionType = frameResult.actionTypes.get(currentIndex);

            // Now prepare to invoke the CallBack function
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger2.debug("LivenessDetectorWorker", "[LivenessDetectorWorker] Will call onActionChanged();");
                    if (callback != null) {
                        try {
                            callback.onActionChanged(fromActionType, fromActionResult, toActionType, currentIndex);
                        } catch (Exception e) {
                            Logger2.exception("LivenessDetectorWorker", "Unexpected Exception calling onActionChanged()", e);
                        }
                    }// if (callback != null)
                }
            });
        }
        // Updated only after the callbacks are posted, so the next frame compares against this
        // frame's action.
        mActionType = actionType;
        mActionIndex = currentIndex;
        // Check overall session result
        int sessionState1 = frameResult.sessionState;
        // States 2, 3 and 4 end the session. running is cleared first, so later frames never reach
        // this method.
        if (sessionState1 == 2 || sessionState1 == 3 || sessionState1 == 4) {
            this.running = false;
            // Session Success or FAIL or TIMEOUT: Stop the (annoying)  Frame Processing Worker
            JSONObject jsonFile;
            String evidence_jpeglist;
            if (sessionState1 == 2) {
                // Session Success
                evidence_jpeglist = null;
                jsonFile = new JSONObject();
                try {
                    JSONArray jpegList = new JSONArray();
                    // Each verify frame is encoded as a quality-90 JPEG and added to one Base64
                    // list. The frame is released right after its pixels are read, so getImageData
                    // must stay before release().
                    for (int i = 0; i < verifier.getVerifyFrameCount(); i++) {
                        VerifyFrame verifyFrame = verifier.getVerifyFrame(i);
                        final int IMG_SIZE_L = verifyFrame.width();
                        final int IMG_SIZE_H = verifyFrame.height();
                        final int QUALITY_JPG = 90;
                        byte[] jpeg = ImageUtil.convertArgbToJpeg(verifyFrame.getImageData(), IMG_SIZE_L, IMG_SIZE_H, QUALITY_JPG);
                        verifyFrame.release();
                        String jpegBase64;
                        jpegBase64 = Base64.encodeToString(jpeg, Base64.NO_WRAP);
                        jpegList.put(jpegBase64);
                        // 第一帧单独打包一次
                        if (i == 0) {
                            jsonFile = new JSONObject();
                            jsonFile.put("jpeg_list", jpegList);
                            evidence_jpeglist = verifier.buildEvidence(sessionToken, jsonFile.toString());

                        }

                    }
                    // Rebuilt after the loop so that jpeg_list holds every frame.
                    jsonFile = new JSONObject();
                    jsonFile.put("jpeg_list", jpegList);
                } catch (JSONException e) {
                    Logger2.exception("LivenessDetectorWorker", "Failed to pack JPEG List Json", e);
                }
                String token_identifier = jsonFile.toString();
                // The pair holds the evidence for the first frame alone and the evidence for the
                // full list.
                final ByteKeyPair bytekeyPair = new ByteKeyPair(evidence_jpeglist,
                        verifier.buildEvidence(sessionToken, token_identifier));
                // Now start invoking the CallBack Function, telling them that we have done our job
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.debug("LivenessDetectorWorker", "[LivenessDetectorWorker] Will call onActionSuccess();");
                        if (callback != null) {
                            try {
                                callback.onDetectionResult(bytekeyPair);
                            } catch (Exception e) {
                                Logger2.exception("LivenessDetectorWorker", "Unexpected Exception", e);
                            }
                        }
                    }
                });
                // Return after success; the fail branch below simply falls through to the end.
                return;
            } else {
                // Session FAIL or TIMEOUT:
                final int failState = frameResult.sessionState;
                // Now start invoking the CallBack Function
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.debug("LivenessDetectorWorker", "[LivenessDetectorWorker] Will call onActionFail();");
                        if (callback != null) {
                            try {
                                callback.onActionEvent(failState, null);
                            } catch (Exception e) {
                                Logger2.exception("LivenessDetectorWorker", "Unexpected Exception", e);
                            }
                        }
                    }
                });
            }
        }

    }
}
