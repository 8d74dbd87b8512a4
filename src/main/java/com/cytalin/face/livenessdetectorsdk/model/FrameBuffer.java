package com.cytalin.face.livenessdetectorsdk.model;

import com.cytalin.face.livenessdetectorsdk.utilities.log.Logger;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * This class describes the buffer memory
 * of frame data list, from camera.
 * It controls
 * the capability and validity of all item of frames.
 * 描述了一种缓冲装置，存放从Camera传来的帧数据FrameData，控制着所有FrameData的容量和
 * 时效性
 */
public class FrameBuffer {

  /**
   * Capacity must be at least 1, since the deque constructor rejects smaller values and
   * shouldSample divides by it.
   */
  private LinkedBlockingDeque<FrameData> frameQueue;
  private int capacity;
  private long startTimeMillis = System.currentTimeMillis();
  private Long frameCounter = 0L;

  // for Buffer-Safe
  private Object lock = new Object();

  public FrameBuffer(int capacity) {
    frameQueue = new LinkedBlockingDeque <>(capacity);
    this.capacity = capacity;
  }

  /**
   * Put a FrameData object in the LinkedBlockingDeque
   * 将帧数据封装后的类对象FrameData放入阻塞队列中
   * @param frame
   * @return put result flag
   */
  public boolean put(FrameData frame) {
    boolean res = false;
    if (null != frameQueue) {
      try {
        // Every put call advances the counter, including frames that are later dropped, so
        // sampling follows call order rather than stored frames.
        ++frameCounter;
        if (shouldSample(frameCounter) && !isExpired()) {
          // offer never blocks. When the deque is full it returns false and the frame is
          // discarded.
          res = frameQueue.offer(frame);
        }
      } catch (NullPointerException e) {
        Logger.error("FrameBuffer", "buffer put:", e);
      }
    }
    return res;
  }

  /**
   * Take a FrameData object from the LinkedBlockingDeque
   * 从阻塞队列中取出帧数据封装后的类对象FrameData
   * @return FrameData object
   */
  public FrameData take() throws InterruptedException {
    FrameData frameData = null;
    if (null != frameQueue) {
      try {
        // Waits at most 200 ms and returns null on timeout. Interruption propagates to the caller.
        frameData = frameQueue.poll(200, TimeUnit.MILLISECONDS);
        frameData = frameData == null ? null : frameData;
      } catch (NullPointerException e) {
        Logger.error("FrameBuffer", "buffer take: ", e);
      }
    }
    return frameData;
  }

  /**
   * Clear all the items in buffer
   * 清空缓冲区
   */
  public void clear() {
    if (null != frameQueue) {
      // Only this method takes the lock. put and take rely on the deque's own thread safety.
      synchronized (lock) {
        try {
          frameQueue.clear();
        } catch (NullPointerException e) {
        }
      }
    }
  }

  /**
   * Whether the current time is before the buffer's start time
   *
   * @return true if the current time is before the start time
   */
  private boolean isExpired() {
    // True only when the system clock reads earlier than construction time. In that case put drops
    // every frame.
    return System.currentTimeMillis() < startTimeMillis ? true : false;
  }

  /**
   * should or not to sample the frame in the buffer
   * 判断当前帧是否需要在缓冲区中进行采样
   *
   * @return whether the frame should be taken
   */
  private boolean shouldSample(long n) {
    boolean res = true;
    // The fill ratio picks the sampling step. Example: capacity 10 with 6 frames gives 0.6, so
    // only even counter values are kept. With 8 frames, only multiples of 3 are kept, and with
    // 9 or more, only multiples of 4.
    float percent = (float) frameQueue.size() / capacity;
    int step = 100000;
    if (percent < 0.5) {
      res = true;  // buffer less than half full, take all
    } else if (percent >= 0.5 && percent < 0.8) {
      step = 2;  // buffer safe is limited, take frame num / 2 only
    } else if (percent >= 0.8 && percent < 0.9f) {
      step = 3;  // buffer safe is limited, take frame num / 3 only
    } else if (percent >= 0.9f) {
      step = 4;  // buffer safe is limited, take frame num / 4 only
    }
    if (!(percent < 0.5)) {
      res = (n % step) == 0 ? true : false;
    }
    return res;
  }

}
