/*
 * Runs per-frame liveness detection. init copies a model bundle out of the app resources and
 * extracts it, opens a native FrameVerifier session with the config, and deletes the model files.
 * It then starts a FrameProcessWorker thread and a fixed thread pool. doDetection wraps each YUV
 * frame in a FrameData and puts it into a FrameBuffer. The getters expose the buffer, session,
 * handler and listener, and the worker is created with a reference to this object. mLock
 * serialises init, uninit and doDetection, while state requires the order init, frames, uninit,
 * after which init may run again.
 */
package com.cytalin.face.livenessdetectorsdk.core;

import android.app.Activity;
import android.os.Handler;

import com.cytalin.face.livenessdetectorsdk.core.config.DetectorConfig;
import com.cytalin.face.livenessdetectorsdk.model.FrameBuffer;
import com.cytalin.face.livenessdetectorsdk.model.FrameData;
import com.cytalin.face.livenessdetectorsdk.model.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.model.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.worker.FrameProcessWorker;
import com.cytalin.face.livenessdetectorsdk.worker.SaveFrameWorker;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.FrameVerifier;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.NativeSessionParams;
import com.cytalin.face.livenessdetectorsdk.utilities.common.FileUtils;
import com.cytalin.face.livenessdetectorsdk.utilities.io.Logger2;
import com.cytalin.face.livenessdetectorsdk.utilities.io.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 处理per-frame活体检测任务系统
 */
public class LivenessDetector {
    private final String TAG = "LivenessDetector";

    /**
     * Fixed by the first doDetection call and not reset by uninit, so even after a re-init every
     * frame must keep that first size.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private Activity mActivity;
    private Handler mHandler;

    /**
     * Guards init, uninit and doDetection, so a frame can't be queued while the session is being
     * built or torn down.
     */
    private Object mLock = new Object();
    /* 当前状态 */
    private int state = STATE_NOT_INITED;
    /* 活体返回结果监听器 */
    private LivenessResultListener resultListener;

    /* 存放帧队列 */
    private FrameBuffer frameBuffer;
    /* 处理帧的工人线程 */
    private FrameProcessWorker workerThread;
    /* 处理帧的任务线程池 */
    private ExecutorService executorService;
    /* 平台能力层 */
    private FrameVerifier sessionManager;

    /* 初始化状态 */
    private static final int STATE_NOT_INITED = 1000;
    /* 已完成初始化 */
    private static final int STATE_INITED = 1001;

    /**
     * Running frame number, stored in FrameData.dataFormat and shown in the save-frame log lines;
     * uninit does not reset it.
     */
    private int frameIndex = 0;

    private String contentType = "";

    /**
     * 初始化
     *
     * @param activity         Activity上下文
     * @param handler          处理线程Handler
     * @param listener         活体结果监听器
     * @param processParameter JNI参数。如果是null，则使用Default；
     * @param config           检测器设置。如果是null，则使用Default；
     * @throws Exception 原因一：activity、handler或listener是null的；原因二：已经初始化过。
     */
    public void init(Activity activity, Handler handler, LivenessResultListener listener,
                     ImageProcessParameter processParameter, LivenessDetectorConfig config) throws Exception {
        synchronized (mLock) {
            Logger2.info(TAG, "[BEGIN] LivenessDetector::init");
            // A second init without uninit throws. After uninit the state is STATE_NOT_INITED
            // again and init is allowed.
            if (state == STATE_INITED) {
                throw new Exception("LivenessDetector 已初始化, 不再进行初始化操作");
            }

            if (activity == null) {
                throw new IllegalArgumentException("Activity不能为空");
            }
            if (handler == null) {
                throw new IllegalArgumentException("Handler不能为空");
            }
            if (listener == null) {
                throw new IllegalArgumentException("LivenessResultListenerIf不能为空");
            }

            // Loaded before any native session object below is created. Without the library the session
            // classes are the Java stand-in (stubs/), which needs none.
            try {
                System.loadLibrary("facial_action");
            } catch (UnsatisfiedLinkError e) {
                Logger2.warn(TAG, "facial_action not loaded: " + e.getMessage());
            }

            mActivity = activity;
            mHandler = handler;
            resultListener = listener;

            // Built with the argument 1. In doDetection, whether put accepts a frame decides the
            // folder label the frame is saved under.
            frameBuffer = new FrameBuffer(1);
            contentType = "custemer_content";

            // 如果没有给JNIParam，那么新建一个。
            if (processParameter == null) {
                // Default built when the caller passes null.
                processParameter = new ImageProcessParameter(false, 0.9f, 0.f, 90);
            }

            // 加载native session manager需要的参数
            if (FrameData.nativeSessionManager == null) {
                FrameData.nativeSessionManager = new NativeSessionParams(mWidth, mHeight,
                    DetectorConfig.targetWidth, DetectorConfig.targetHeight,
                    processParameter.getCropWidthPercent(), processParameter.getVerticalOffsetPercent(),
                    processParameter.getPreRotationDegree(), DetectorConfig.qualityThreshold, processParameter.isMirrored());
            }

            if (config == null) {
                config = new LivenessDetectorConfig();
            }

            /** 加载模块到本地 */
            prepareModel();

            /** 初始化session manager */
            sessionManager = new FrameVerifier();
            // The session reads its configuration from config.toString(). A nonzero code aborts
            // init with state still STATE_NOT_INITED, no worker started and cleanupModelFiles
            // skipped.
            int retval = sessionManager.initSession(config.toString());
            if (retval != 0) {
                throw new Exception("Can't initialize session manager, rtn: " + retval);
            }

            // Runs only after the session is initialised, so on success the model files exist on
            // disk only during init.
            cleanupModelFiles();

            /**
             * 初始化完成后进行以下初始化工作：
             * 1. 启动帧处理工人线程
             * 2. 初始化并启动任务线程池
             */
            executorService = Executors.newFixedThreadPool(DetectorConfig.threadCount);
            // Created with this object and contentType, and started only after the session exists.
            workerThread = new FrameProcessWorker(this, contentType);
            workerThread.start();

            // 标记初始化完成
            state = STATE_INITED;

            Logger2.info(TAG, "[END] LivenessDetector::init");

        }
    }

    /**
     * 注销
     */
    public boolean uninit() throws Exception {
        synchronized (mLock) {
            // Throws when not initialised, so a second uninit fails rather than doing nothing.
            if (state == STATE_NOT_INITED) {
                throw new Exception("LivenessDetector 未初始化或已被析构, 无法进行析构");
            }

            // 等待工人线程退出
            if (workerThread != null) {
                // Interrupt, then join with a 400 ms cap. If the worker hasn't ended by then,
                // uninit carries on and the reference is dropped anyway.
                workerThread.interrupt();
                try {
                    workerThread.join(400);
                    Logger2.info(TAG, "[UNINIT] WorkerThread Ended.");
                } catch (InterruptedException e) {
                    Logger2.error(TAG, "InterruptedException at LivenessDetector::uninit",
                        e);
                }

                workerThread = null;
            }
            // Queued frame saves are dropped before the session they use is deleted.
            if (executorService != null) {
                executorService.shutdownNow();
                executorService = null;
            }

            // 销毁session
            if (sessionManager != null) {
                sessionManager.delete();
                sessionManager = null;
            }

            // Frames still queued are discarded; the next init builds a new buffer.
            if (frameBuffer != null) {
                frameBuffer.clear();
                frameBuffer = null;
            }

            // mHandler is kept, so getHandler still returns it after uninit.
            mActivity = null;
            resultListener = null;

            state = STATE_NOT_INITED;

            Logger2.info(TAG, "[END] LivenessDetector::uninit");

        }

        return true;
    }

    /**
     * 对每帧进行检测。
     *
     * @param yuv    YUV数据
     * @param width  图像宽
     * @param height 图像高
     * @throws Exception 原因一：当前LivenessDetector没有init；原因二：新传入的width/height和上次不一致；原因3：yuv是null或长度为0的数组
     */
    public boolean doDetection(byte[] yuv, int width, int height) throws Exception {
        synchronized (mLock) {
            // Checks run in this order: state, then frame size, then data. A first call with a
            // null yuv still fixes the size before it throws.
            if (state == STATE_NOT_INITED) {
                throw new Exception("LivenessDetector 未初始化或已被析构, 无法进行检测");
            }

            Logger2.debug(TAG, "[BEGIN] LivenessDetector::doDetection, with width=" + width
                + ", height=" + height);
            // 第一次初始化下帧的宽高
            if (mWidth == 0 && mHeight == 0) {
                // Example: a first frame of 640x480 stores that size and pushes it to the native
                // params, and a later 480x640 frame throws IllegalArgumentException.
                mWidth = width;
                mHeight = height;
                FrameData.nativeSessionManager.setFrameHeight(height);
                FrameData.nativeSessionManager.setFrameWidth(width);
            } else if (mWidth != width || mHeight != height) {
                throw new IllegalArgumentException("图像宽高不应该改变");
            }

            if (yuv == null || yuv.length == 0) {
                throw new NullPointerException("yuv数据不能为空");
            }

            if (frameBuffer != null) {
                // 将本帧图像数据存进FrameBuffer等待处理
                FrameData frame = new FrameData();
                // The array reference itself is stored, so later writes by the caller to that
                // array are visible to whoever reads the frame.
                frame.data = yuv;
                frame.timestamp = System.currentTimeMillis();
                frame.dataFormat = frameIndex++;

                // put's result picks the label. When DetectorConfig.useLocalModel is set, accepted
                // frames are saved under frames_processed and rejected ones under frames_dropped.
                boolean ret = frameBuffer.put(frame);
                if (DetectorConfig.useLocalModel) {
                    if (ret) {
                        Logger2.debug(TAG, "[SAVE FRAME]-> Ready To Save Frame #"
                            + frame.dataFormat);
                        // Each save runs on the thread pool with the current session, and uninit's
                        // shutdownNow discards saves still pending.
                        executorService.submit(new SaveFrameWorker(sessionManager, frame,
                            "frames_processed"));
                    } else {
                        Logger2.debug(TAG, "[SAVE FRAME]------> About To Drop Frame #"
                            + frame.dataFormat);
                        executorService.submit(new SaveFrameWorker(sessionManager, frame,
                            "frames_dropped"));
                    }
                }
            }
        }

        Logger2.debug(TAG, "[END] LivenessDetector::doDetection");

        // Returns false on every path that doesn't throw.
        return false;
    }

    /**
     * 获取Handler
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 获取监听器
     */
    public LivenessResultListener getResultListener() {
        return resultListener;
    }

    /**
     * 获取FrameBuffer
     */
    public FrameBuffer getFrameBuffer() {
        return frameBuffer;
    }

    /**
     * Null before init and after uninit.
     */
    public FrameVerifier getSessionManager() {
        return sessionManager;
    }

    /**
     * 加载模型到本地
     */
    private void prepareModel() throws IOException {
        // Needs mActivity, so it runs only after init has stored the activity. It copies the raw
        // resource cytalin_face_model to a zip under DetectorConfig.sdcardPath, overwriting any
        // existing file, then extracts it into DetectorConfig.modelDirPath. An IOException is
        // logged and rethrown, which fails init.
        try {
            Logger2.info(TAG, "[START] prepare model...");
            String sdcardRootPath = DetectorConfig.sdcardPath;
            String modelZipFilePath = sdcardRootPath + "/cytalin_face_model.zip";
            String modelExtractedFolderPath = DetectorConfig.modelDirPath;
            String packageName = mActivity.getPackageName();
            final InputStream in = mActivity.getResources().openRawResource(
                    mActivity.getResources().getIdentifier("cytalin_face_model", "raw", packageName));
            final OutputStream out = new FileOutputStream(new File(
                modelZipFilePath), false);
            FileUtils.copyStream(in, out);
            ZipUtil.extractZip(modelZipFilePath, modelExtractedFolderPath);
        } catch (IOException e) {
            Logger2.error(TAG, "无法加载资源文件，请检查sdcard是否有读写权限", e);
            throw e;
        }
    }

    private void cleanupModelFiles() throws IOException {
        // Deletes the contents of the extracted model folder, then the folder, then the file at
        // DetectorConfig.modelZipPath. Any error is logged and ignored, so init still completes.
        try {
            File modelDir = new File(DetectorConfig.modelDirPath);
            FileUtils.deleteContents(modelDir);
            modelDir.delete();
            new File(DetectorConfig.modelZipPath).delete();
        } catch (Exception e) {
            Logger2.error(TAG, "", e);
        }
    }
}
