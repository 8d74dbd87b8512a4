package com.qx.wuji.apps.layout.model.bounds;

/**
 * Where a view goes in its container, in pixels: left and top margins, width and height.
 */
public class LayoutBounds {
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public LayoutBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /** The whole container. */
    public static LayoutBounds getDefault() {
        return new LayoutBounds(0, 0, -1, -1);
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
