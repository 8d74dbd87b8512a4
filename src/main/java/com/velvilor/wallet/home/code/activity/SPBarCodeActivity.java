/*
 * Shows a payment code from the intent as a full-screen CODE_128 barcode with its characters
 * grouped beneath, and closes when the root or the barcode is tapped. The bitmap is built on a
 * task handed to ThreadPoolManager, and the results are posted back through a Handler to set the
 * views. The window is marked secure before any content is set.
 */
package com.velvilor.wallet.home.code.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.home.code.source.BarcodeEncoder;
import com.velvilor.wallet.home.code.source.SPBarcodeFormat;
import com.velvilor.wallet.R;

public class SPBarCodeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout barcodeRoot;
    private ImageView barcodeImage;
    private TextView barcodeNumber;
    private String payCode;
    /**
     * Created with the activity, so it posts to the main thread, where views may be changed.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        // Views come first: the background task writes into barcodeImage and barcodeNumber, and
        // initListeners needs barcodeRoot.
        initViews9();
        initData();
        initListeners();
    }

    public void initViews9() {
        // 禁止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.wifipay_activity_barcode);
        setTitleBarVisibility(View.GONE);
        barcodeRoot = (RelativeLayout) findViewById(R.id.wifipay_barcode_root);
        barcodeImage = (ImageView) findViewById(R.id.wifipay_barcode_img);
        barcodeNumber = (TextView) findViewById(R.id.wifipay_barcode_num);
    }

    public void initData() {
        payCode = getIntent().getStringExtra("SHOW_PAY_CODE");
        // A null or empty extra leaves the image and text blank.
        if (!TextUtils.isEmpty(payCode)) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BarcodeEncoder.encode(payCode, SPBarcodeFormat.CODE_128, ScreenUtils.dp2px(446.0F), ScreenUtils.dp2px(157.0F), null, false);
                    // Adds two spaces after each full group of four, e.g. "123456789" becomes
                    // "1234  5678  9".
                    final String formattedNumber = payCode.replaceAll("(.{4})", "$1  ");
                    // Encoding stays off the UI thread; only the finished bitmap and text are
                    // applied here.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            barcodeImage.setImageBitmap(bitmap);
                            barcodeNumber.setText(formattedNumber);
                        }
                    });
                }
            });
        }
    }

    public void initListeners() {
        barcodeRoot.setOnClickListener(this);
        barcodeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The click is recorded before the check; both branches end the activity.
        AutoTrackHelper.trackViewClick(view);
        if (view == barcodeRoot) {
            finish();
        } else if (view == barcodeImage) {
            finish();
        }
    }
}
