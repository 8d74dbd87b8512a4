package com.cytalin.face.livenessdetectorsdk.model;

import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.NativeSessionParams;

/**
 * Class describes frames and their contents(includes timestamp and pixel data).
 * 描述视频流帧及其包含的信息（包括像素数据和时间戳）
 */
public class FrameData {
  // frame's pixel data
  public byte[] data;

  // timestamp
  public long timestamp;

  public int dataFormat;

  /**
   * Static, so one value is shared by every frame rather than held per frame.
   */
  public static NativeSessionParams nativeSessionManager = null;
}
