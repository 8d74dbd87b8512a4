/*
 * Wraps a LivenessDetector, registers itself as that detector's result listener, and turns the
 * detector's callbacks into PrestartEventListener calls. The calls must run in order: init, then
 * appendFrame for each camera frame, then release. The state field records where the object is in
 * that order, and init, release and appendFrame all hold mLock. Once a detection result arrives,
 * prestarted stops further frames from reaching the detector until the next init.
 */
package com.cytalin.face.livenessdetectorsdk.prestart;

import android.app.Activity;
import android.os.Handler;

import com.cytalin.face.livenessdetectorsdk.core.LivenessDetector;
import com.cytalin.face.livenessdetectorsdk.core.LivenessResultListener;
import com.cytalin.face.livenessdetectorsdk.model.ByteKeyPair;
import com.cytalin.face.livenessdetectorsdk.model.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.model.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.utilities.io.Logger2;

/**
 * 活体检测
 */
public class PrestartValidator implements LivenessResultListener {

    private static final String TAG = PrestartValidator.class.getSimpleName();

    /**
     * Holds 1000 before init and after release, and 1001 between them; init, release and
     * appendFrame each check it before doing any work.
     */
    private int state = 1000;// 初始化(init)状态: 1000, 初始化后(after init): 1001
    /**
     * Lock shared by init, release and appendFrame, so a state check and the detector call that
     * follows it cannot interleave with another of these methods.
     */
    private Object mLock = new Object();

    private Activity mActivity;
    private Handler mHandler;

    private PrestartEventListener listener;
    private LivenessDetector detector;

    /**
     * Set by onDetectionResult and cleared by init; while it is true, appendFrame returns false
     * without calling the detector.
     */
    private boolean prestarted = false;

    public void init(Activity activity, Handler handler, PrestartEventListener prestartEventListener,
                     ImageProcessParameter imageProcessParameter, LivenessDetectorConfig livenessDetectionConfig) throws Exception {
        synchronized (mLock) {
            Logger2.info(TAG, "[BEGIN] PrestartValidator::init");
            // A second init without a release in between throws, so the detector created earlier
            // is never silently replaced.
            if (state == 1001) {
                // 防止多次初始化
                throw new Exception("PrestartValidator 已初始化, 不再进行初始化操作");
            }

            // 传入的 activity 不能为null
            if (activity == null) {
                throw new IllegalArgumentException("Activity不能为空");
            }

            if (handler == null) {
                throw new IllegalArgumentException("Handler不能为空");
            }

            if (prestartEventListener == null) {
                throw new IllegalArgumentException("PrestartEventListenerIf不能为空");
            }

            this.mActivity = activity;
            this.mHandler = handler;

            this.listener = prestartEventListener;
            this.prestarted = false;

            // 初始化 LivenessDetector
            this.detector = new LivenessDetector();
            // Passes this object as the listener, so the detector's results come back through the
            // callback methods below. State becomes 1001 only after this call returns; if it
            // throws, state stays 1000 and init can be called again.
            this.detector.init(activity, handler, this, imageProcessParameter, livenessDetectionConfig);

            //修改状态
            state = 1001;
            Logger2.info(TAG, "[END] PrestartValidator::init");
        }
    }

    /**
     * 析构
     *
     * @throws Exception
     */
    public void release() throws Exception {
        synchronized (mLock) {
            // 判断当前状态是否可以进行析构
            if (state == 1000) {
                throw new Exception("PrestartValidator 未初始化或已被析构, 无法进行析构");
            }
            if (detector != null) {
                this.detector.uninit();
                this.detector = null;
            }
            this.mActivity = null;
            this.mHandler = null;
            this.listener = null;
            // 修改状态
            state = 1000;
        }
    }

    /**
     * 添加帧数据
     *
     * @param data   帧Data的字节数组
     * @param width  图像宽度
     * @param height 图像高度
     */
    public boolean appendFrame(byte[] data, int width, int height) throws Exception {
        synchronized (mLock) {
            // 确保此时 PrestartValidator 也是处于初始化状态
            if (state == 1000) {
                throw new Exception("PrestartValidator 未初始化或已被析构");
            }
            // Returns true when the frame was handed to the detector, and false once prestarted is
            // set.
            boolean append = false;
            // Once prestarted is set, frames are no longer passed to the detector and the method
            // returns false. init() resets this flag.
            if (!prestarted) {
                detector.doDetection(data, width, height);// 进行 doDetection
                append = true;
            }
            return append;
        }
    }

    /**
     * Sets prestarted before notifying, so later frames are dropped even if the listener throws.
     */
    @Override
    public void onDetectionResult(ByteKeyPair result) {
        // 预启动成功
        this.prestarted = true;
        try {
            if (listener != null) {
                listener.onPrestartSuccess(result);
            }
        } catch (Exception e) {
            Logger2.exception(TAG, "Fail to call onPrestartSuccess()", e);
        }
    }

    /**
     * Forwards the error code to onPrestartError and ignores the result. Listener exceptions are
     * logged, not rethrown.
     */
    @Override
    public void onActionEvent(int errorCode, ByteKeyPair result) {
        try {
            if (listener != null) {
                listener.onPrestartError(errorCode);
            }
        } catch (Exception e) {
            Logger2.exception(TAG, "Fail to call onPrestartFail()", e);
        }
    }

    /**
     * Action changes are not passed on to the prestart listener.
     */
    @Override
    public void onActionChanged(int fromActionType, int fromActionResult, int toActionType, int currentActionIndex) {

    }

    /**
     * Each frame result is reported as onPrestartFail with a null event and the remaining timeout;
     * actionType, actionResult and state are not used.
     */
    @Override
    public void onFrameDetected(int actionType, int actionResult, int state, int remainTimeoutMs) {
        try {
            if (listener != null) {
                listener.onPrestartFail(null, remainTimeoutMs);
            }
        } catch (Exception e) {
            Logger2.exception(TAG, "Fail to call onPrestartFrameDetected()", e);
        }
    }

}
