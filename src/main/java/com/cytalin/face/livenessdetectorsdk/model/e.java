package com.cytalin.face.livenessdetectorsdk.model;

/**
 * 活体检测结果：Rq 是上传的证据包
 */
public class e {
    public byte[] Rq;
}
