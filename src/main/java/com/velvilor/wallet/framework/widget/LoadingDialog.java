/*
 * Non-cancelable loading dialog showing a rotating spinner image, decoded from a Base64 string,
 * and an optional message on a rounded white card. onCreate runs on the first show and builds the
 * views and the rotation. show(boolean) attaches or hides the spinner, and it does so only after
 * super.show has created the views. dismiss stops the rotation, so a later show(true) can attach
 * it again.
 */
package com.velvilor.wallet.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.wallet.bizbase.config.AppConstants;
import com.velvilor.core.util.Base64Util;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.wallet.framework.utils.WeakHandler;
import com.velvilor.wallet.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 通用的Loading对话框
 */
public class LoadingDialog extends Dialog {
    private ImageView circleImage;
    private String mMessage;
    private TextView mMessageView;
    private Animation mAnimation;
    private boolean mShowSpinner = true;
    private WeakHandler mBitmapHelper = new WeakHandler();

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Dims the content behind the dialog by 0.7 on a scale of 0 to 1.
            window.setDimAmount(0.7F);
        }
        setContentView(R.layout.wifipay_framework_dialog_loading);
        // 设置圆角
        View dialogView = findViewById(R.id.wifipay_loading_parentPanel);
        GradientDrawable gd = new GradientDrawable();
        // The 5dp radius is converted to pixels for the screen density.
        gd.setCornerRadius(ScreenUtils.dp2px(5.0F));
        gd.setColor(getContext().getResources().getColor(R.color.wifipay_color_white));
        dialogView.setBackgroundDrawable(gd);
        circleImage = (ImageView) findViewById(R.id.wifipay_loading_circleImg);
        // If decoding throws, the helper returns null and the image view is left without a
        // drawable.
        circleImage.setImageDrawable(loadImageDrawable(getContext(), AppConstants.encodedData));
        mMessageView = (TextView) findViewById(R.id.wifipay_loading_message);
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageView.setText(mMessage);
        }
        // One full turn about the image's center every 900 ms at constant speed, repeated until
        // the animation is cleared.
        mAnimation = new RotateAnimation(0.0f, 359.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(900);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes it, so callers must call dismiss.
        setCancelable(false);
    }

    private void showSpinner(boolean showSpinner) {
        if (showSpinner) {
            circleImage.setVisibility(View.VISIBLE);
            // setAnimation attaches the rotation, which starts on the view's next draw.
            circleImage.setAnimation(mAnimation);
        } else {
            circleImage.setVisibility(View.GONE);
        }
    }

    public void setMessage(String message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    /**
     * super.show runs onCreate on first use, which creates circleImage, so showSpinner has to come
     * after it.
     */
    public void show(boolean showSpinner) {
        mShowSpinner = showSpinner;
        super.show();
        showSpinner(showSpinner);
    }

    @Deprecated
    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // circleImage is set only in onCreate, so it is null if the dialog was never shown.
        super.dismiss();
        if (circleImage != null) {
            circleImage.clearAnimation();
        }
    }

    /**
     * 从Base64字符串加载图片
     */
    private static Drawable loadImageDrawable(Context ctx, String drawableId) {
        ByteArrayInputStream array = null;
        BitmapDrawable drawable = null;
        try {
            array = new ByteArrayInputStream(Base64Util.decode(drawableId));
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inDensity = DisplayMetrics.DENSITY_XXHIGH;
            o.inTargetDensity = ctx.getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeStream(array, null, o);
            drawable = new BitmapDrawable(ctx.getResources(), bitmap);
        } catch (Exception e) {
            if (array != null) {
                try {
                    array.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return drawable;
    }
}
