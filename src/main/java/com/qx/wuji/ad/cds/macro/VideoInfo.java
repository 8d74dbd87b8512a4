/*
 * Mutable playback data read by the video macro provider. Every getter returns decimal text of its
 * field and never null, so each video macro always gets a value; unset ints read "0".
 */
package com.qx.wuji.ad.cds.macro;

/**
 * 视频广告信息
 */
public class VideoInfo {

    /**
     * 视频总时长
     */
    public int videoTime;

    /**
     * 视频总时长
     */
    public String getVideoTime() {
        // videoTime 15 becomes "15"; no unit conversion is done here.
        return String.valueOf(videoTime);
    }

    /**
     * 播放开始时间
     */
    public int beginTime;

    /**
     * 播放开始时间
     */
    public String getBeginTime() {
        return String.valueOf(beginTime);
    }

    /**
     * 播放结束时间
     */
    public int endTime;

    /**
     * 播放结束时间
     */
    public String getEndTime() {
        return String.valueOf(endTime);
    }

    /**
     * 是否播放首帧
     */
    public boolean playFirstFrame;

    /**
     * 播放首帧：1=是，0=否
     */
    public String getPlayFirstFrame() {
        // A boolean field that was never set is false, so the macro reads "0".
        return playFirstFrame ? String.valueOf(1) : String.valueOf(0);
    }

    /**
     * 是否播放尾帧
     */
    public boolean playLastFrame;

    /**
     * 播放尾帧：1=是，0=否
     */
    public String getPlayLastFrame() {
        return playLastFrame ? String.valueOf(1) : String.valueOf(0);
    }

    /**
     * 视频场景
     */
    public int scene;

    /**
     * 视频场景
     */
    public String getScene() {
        // scene, type, behavior and status are passed through as raw numbers, with no mapping
        // applied here.
        return String.valueOf(scene);
    }

    /**
     * 媒体类型
     */
    public int type;

    /**
     * 媒体类型
     */
    public String getType() {
        return String.valueOf(type);
    }

    /**
     * 交互行为类型
     */
    public int behavior;

    /**
     * 交互行为类型
     */
    public String getBehavior() {
        return String.valueOf(behavior);
    }

    /**
     * 播放状态
     */
    public int status;

    /**
     * 播放状态
     */
    public String getStatus() {
        return String.valueOf(status);
    }
}
