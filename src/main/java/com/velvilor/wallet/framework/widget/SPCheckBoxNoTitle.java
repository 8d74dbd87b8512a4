/*
 * Icon-only version of the check box: a single ImageView in a horizontal LinearLayout that starts
 * checked. Each click toggles the state, swaps the drawable and then notifies CheckListener
 * followed by CheckEventListener. setCheckStatus sets the state and drawable without notifying
 * anyone. Unlike the titled version, it exposes no getter for the state, so callers follow it
 * through the callbacks.
 */
package com.velvilor.wallet.framework.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;

/**
 * Description :Common check box, horizontal layout
 */
public class SPCheckBoxNoTitle extends LinearLayout {

    private int checkOnResId = R.drawable.wifipay_framework_square_check_on;
    private int checkOffResId = R.drawable.wifipay_framework_square_check_off;

    private boolean checked;
    private ImageView checkIcon;
    private CheckListener listener;
    private CheckEventListener eventListener;

    public SPCheckBoxNoTitle(Context context) {
        super(context);
        init();
    }

    public SPCheckBoxNoTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SPCheckBoxNoTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The listener is set on the layout itself, so the whole view area toggles on click, not
        // just the icon.
        setOnClickListener(mOnClickListener);

        checkIcon = new ImageView(getContext());
        checkIcon.setBackgroundResource(checkOnResId);
        // Starts checked, matching the on drawable just set.
        checked = true;

        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(checkIcon, iconParams);

    }

    /**
     * Records the click for tracking before toggling, then passes the new value to each listener
     * that is set.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            AutoTrackHelper.trackViewClick(view);
            checked = !checked;
            int currentResId = checked ? checkOnResId : checkOffResId;
            checkIcon.setBackgroundResource(currentResId);
            // call back
            if (listener != null) {
                listener.onCheckToggled(checked);
            }
            if (eventListener != null) {
                eventListener.onCheckChangedEvent(checked);
            }
        }
    };

    public void setListener(CheckListener listener) {
        this.listener = listener;
    }

    public void setListenerEvent(CheckEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * No callback fires here, so listeners only see changes made by clicks.
     */
    public void setCheckStatus(boolean isCheck){
        if(isCheck){
            checkIcon.setBackgroundResource(checkOnResId);
            checked =  true;
        }else{
            checkIcon.setBackgroundResource(checkOffResId);
            checked =  false;
        }

    }

    public interface CheckListener {
        void onCheckToggled(boolean checked);
    }

    public interface CheckEventListener {
        void onCheckChangedEvent(boolean checked);
    }
}
