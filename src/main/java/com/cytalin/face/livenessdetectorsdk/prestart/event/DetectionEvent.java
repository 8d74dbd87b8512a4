package com.cytalin.face.livenessdetectorsdk.prestart.event;

/**
 * 预检测事件信息
 */
public class DetectionEvent {
}
