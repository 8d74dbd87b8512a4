/*
 * Shows a pay code as a full-screen QR image. onCreate runs init, which builds the views, starts
 * the render and then wires the taps. The code string comes from the SHOW_PAY_CODE extra and is
 * drawn into a bitmap on a ThreadPoolManager worker. The bitmap is posted back through a Handler
 * made in the constructor, so the ImageView is set on the main thread. A tap on the image or on
 * the background closes the screen.
 */
package com.velvilor.wallet.home.code.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.home.code.source.QRCodeEncoder;

public class SPQRCodeActivity extends BaseActivity implements View.OnClickListener {
    private String payCode;

    private Handler handler;

    private ImageView qrCodeImage;

    private RelativeLayout rootLayout;

    /**
     * The no-argument Handler binds to the current thread's looper, and the activity is
     * constructed on the main thread. Runnables posted from the worker in loadQrCode therefore run
     * on the UI thread.
     */
    public SPQRCodeActivity() {
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        // Order matters here. Views must be looked up before the posted runnable touches
        // qrCodeImage, and before setClickListeners registers on rootLayout, which would be null
        // otherwise.
        initViews();
        loadQrCode();
        setClickListeners();
    }

    public void initViews() {
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays while the code
        // is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.wifipay_activity_qrcode);
        setTitleBarVisibility(View.GONE);
        rootLayout = (RelativeLayout) findViewById(R.id.wifipay_qrcode_root);
        qrCodeImage = (ImageView) findViewById(R.id.wifipay_qrcode_img);
    }

    public void loadQrCode() {
        payCode = getIntent().getStringExtra("SHOW_PAY_CODE");
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Encoding runs off the UI thread. The side length comes from
                // ScreenUtils.dp2px(183.0F).
                final Bitmap qrBitmap = QRCodeEncoder.createQRCode(payCode, ScreenUtils.dp2px(183.0F));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        qrCodeImage.setImageBitmap(qrBitmap);
                    }
                });
            }
        });
    }

    public void setClickListeners() {
        rootLayout.setOnClickListener(this);
        qrCodeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        // Both the background and the image dismiss the screen. The click is tracked first,
        // whichever view was hit.
        if (v == rootLayout || v == qrCodeImage) {
            finish();
        }
    }
}
