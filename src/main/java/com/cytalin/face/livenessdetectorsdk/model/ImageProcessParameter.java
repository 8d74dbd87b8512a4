/*
 * Immutable image processing options (mirroring, crop width fraction, vertical offset fraction,
 * pre-rotation) with getters only. The constructor checks every value and throws
 * IllegalArgumentException for the first one out of range, so a built instance always holds
 * accepted values.
 */
package com.cytalin.face.livenessdetectorsdk.model;

import com.cytalin.face.livenessdetectorsdk.utilities.log.Logger;

/**
 *  description：
 *  设置图片的处理参数
 */
public class ImageProcessParameter {
  /**
   * 是否是镜像
   */
  private boolean mirrored;

  public boolean isMirrored() {
    return mirrored;
  }

  private float cropWidthPercent;

  public float getCropWidthPercent() {
    return cropWidthPercent;
  }

 //垂直方向的偏移量
  private float verticalOffsetPercent;

  public float getVerticalOffsetPercent() {
    return verticalOffsetPercent;
  }

  // 0,90,180,270
  private int preRotationDegree;

  public int getPreRotationDegree() {
    return preRotationDegree;
  }

  public ImageProcessParameter(boolean mirrored, float cropWidthPercent,
                                   float verticalOffsetPercent, int preRotationDegree) throws IllegalArgumentException {
    // 参数校验
    if (!(cropWidthPercent > 0 && cropWidthPercent <= 1)) {
      // The accepted range is (0, 1]: 0 is rejected and 1 keeps the full width.
      throw new IllegalArgumentException("cropWidthPercent应当在[0,1)区间");
    }

    // The accepted range is [0, 1): 0 is allowed and 1 is rejected.
    if (!(verticalOffsetPercent >= 0 && verticalOffsetPercent < 1)) {
      throw new IllegalArgumentException("verticalOffsetPercent应当在(0,1]区间");
    }

    // Only the four right angles pass; any other value, such as 45 or 360, throws.
    if (!(preRotationDegree == 0 || preRotationDegree == 90
        || preRotationDegree == 180 || preRotationDegree == 270)) {
      throw new IllegalArgumentException("preRotationDegree 应当是 0 90 180 270");
    }

    // Half of the width trimmed on each side is compared with half the vertical offset. For
    // example, cropWidthPercent 0.8 and verticalOffsetPercent 0.5 give 0.1 < 0.25, which only logs
    // a warning and still builds the object.
    float horizontalCropPercent = (1 - cropWidthPercent) / 2;
    float verticalCropPercent = verticalOffsetPercent / 2;
    if (horizontalCropPercent < verticalCropPercent) {
      Logger.warn("ImageProcessParameter ", "verticalOffsetPercent太大，人脸框超出图片范围");
    }

    this.mirrored = mirrored;
    this.cropWidthPercent = cropWidthPercent;
    this.verticalOffsetPercent = verticalOffsetPercent;
    this.preRotationDegree = preRotationDegree;
  }
}
