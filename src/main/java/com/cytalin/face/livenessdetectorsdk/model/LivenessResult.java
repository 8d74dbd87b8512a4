/*
 * A plain holder with one public, mutable byte array and no logic.
 */
package com.cytalin.face.livenessdetectorsdk.model;

/**
 * 活体检测结果：evidence 是上传的证据包
 */
public class LivenessResult {
    public byte[] evidence;
}
