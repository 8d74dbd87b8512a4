/*
 * Mutable size and coordinate data for the size macros. Each getter turns its int field into
 * decimal text for substitution, so an unset field reads "0" and a negative one keeps its minus
 * sign.
 */
package com.qx.wuji.ad.cds.macro;

public class SizeInfo {

    public int reqWidth;
    public int reqHeight;
    public int width;
    public int height;
    public int downX;
    public int downY;
    public int upX;
    public int upY;

    public String getReqWidth() {
        return String.valueOf(reqWidth);
    }

    public String getReqHeight() {
        return String.valueOf(reqHeight);
    }

    public String getWidth() {
        return String.valueOf(width);
    }

    public String getHeight() {
        return String.valueOf(height);
    }

    public String getDownX() {
        return String.valueOf(downX);
    }

    public String getDownY() {
        return String.valueOf(downY);
    }

    public String getUpX() {
        return String.valueOf(upX);
    }

    public String getUpY() {
        return String.valueOf(upY);
    }
}
