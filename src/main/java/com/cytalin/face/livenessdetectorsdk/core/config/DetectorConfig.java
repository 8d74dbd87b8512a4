/*
 * Static defaults shared by the whole process: image size, thresholds, pre-processing rotation,
 * debug flag, model thread count and model locations. Every field except the paths is mutable, so
 * a change made by any caller applies everywhere.
 */
package com.cytalin.face.livenessdetectorsdk.core.config;

import android.os.Environment;

/**
 * 通用的配置类
 */
public class DetectorConfig {

    //图像的尺寸
    public static int targetWidth = 300;
    public static int targetHeight = 400;

    //认证通过的门限
    public static float passThreshold = 0.9f;

    public static float minThreshold = 0.0f;

    //用于预处理的方向
    public static int rotationDegree = 90;

    public static int qualityThreshold = 100;

    public static boolean debugMode = false;

    //sd卡路径
    public static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Both model paths are built once, at class load, from sdcardPath; modelDirPath ends with a
     * slash so file names can be appended to it directly.
     */
    public static final String modelZipPath = sdcardPath + "/cytalin_face_model.zip";

    //模型目录
    public static final String modelDirPath = sdcardPath + "/model/";

    //是否使用本地模型
    public static boolean useLocalModel = false;

    //模型线程数
    public static int threadCount = 1;
}
