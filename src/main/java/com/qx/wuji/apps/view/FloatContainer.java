/*
 * Wraps a FrameLayout that hosts floating views and places each view at an absolute position taken
 * from a LayoutBounds. It also stores an enabled flag, which it does not check when adding or
 * removing.
 */
package com.qx.wuji.apps.view;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.qx.wuji.apps.layout.model.bounds.LayoutBounds;

/**
 * 浮层容器
 */
public class FloatContainer{
    private FrameLayout container;
    private boolean enabled;

    public FloatContainer(@NonNull FrameLayout container){
        this.container = container;
    }

    public boolean addFloatView(View v, LayoutBounds bounds){
        boolean result = v != null && bounds != null;
        if (result){
            // Width and height come straight from the bounds, and left and top become margins:
            // bounds with left 10, top 20, width 100 and height 50 put a 100×50 view 10 px from
            // the left and 20 px from the top.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.getWidth(), bounds.getHeight());
            params.leftMargin = bounds.getLeft();
            params.topMargin = bounds.getTop();
            container.addView(v, params);
        }
        return result;
    }

    public boolean removeFloatView(View v){
        boolean result = containsView(v);
        if (result){
            container.removeView(v);
        }
        return result;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    public void setEnabled(boolean flag){
        this.enabled = flag;
    }

    public boolean containsView(View v){
        // Both the parent check and indexOfChild must pass, and a null view yields false, so
        // removeFloatView ignores views that are absent or belong to another parent.
        return v != null && v.getParent() == this.container && this.container.indexOfChild(v) >= 0;
    }

    public FrameLayout getContainer(){
        return this.container;
    }
}
