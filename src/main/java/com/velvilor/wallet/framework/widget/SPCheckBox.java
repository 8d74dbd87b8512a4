/*
 * Horizontal check box built from an ImageView and a fixed agree label inside SPLinearLayout. It
 * starts checked. Each click on the row toggles the state, swaps the on and off drawables and
 * notifies the two optional listeners. setCheckStatus changes the state and drawable without any
 * callback. The state is shown only through the icon's background drawable.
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
import android.widget.TextView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;

public class SPCheckBox extends SPLinearLayout {

    private int checkOnResId = R.drawable.wifipay_framework_square_check_on;
    private int checkOffResId = R.drawable.wifipay_framework_square_check_off;

    private boolean checked;
    private ImageView checkIcon;
    private CheckListener listener;
    private CheckEventListener eventListener;

    public SPCheckBox(Context context) {
        super(context);
        init();
    }

    public SPCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SPCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Clicks are handled on the whole row, so tapping the label toggles the box as well.
     */
    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(mOnClickListener);

        checkIcon = new ImageView(getContext());
        checkIcon.setBackgroundResource(checkOnResId);
        checked = true;

        // One LayoutParams object is shared by the icon and the label, and both are wrap_content.
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(checkIcon, iconParams);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setText(R.string.wifipay_common_agree);
        tvTitle.setTextAppearance(getContext(), R.style.wifipay_font_0000000_39);

        // Left padding keeps the label apart from the icon.
        tvTitle.setPadding(getResources().getDimensionPixelOffset(R.dimen.wifipay_padding_8), 0, 0, 0);
        addView(tvTitle, iconParams);
    }

    /**
     * The click is recorded for tracking first, then the state flips. CheckListener is called
     * before CheckEventListener, and both receive the new value.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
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

    public boolean isChecked(){
        return checked;
    }
    /**
     * Neither listener is called here, so observers only learn of changes made by clicks.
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
