package com.cytalin.face.livenessdetectorsdk.settings;

/**
 * 检测设置
 */
public class DetectorSettings {
}
