/*
 * Shows a checkout screen for a game payment and sends the confirmed order to PayManager. The
 * order arrives as a serialized WujiGamePayInfoBean in the "payinfo" intent extra. Its pay-mode
 * list fills a RecyclerView through PayPlatformAdapter, which reports taps back here so that
 * selectedPlatform follows the user's choice. Paying hands the app key, trade number, chosen pay
 * mode and extra data to PayManager.payConfirm, whose callback decides how the screen finishes.
 * PayManager is told to release when the screen is destroyed.
 */
package com.qx.wuji.games.action.newpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qx.wuji.apps.R;
import com.qx.wuji.apps.res.widget.toast.ScreenUtils;

import java.util.List;

public class CashierDeskActivity extends AppCompatActivity implements PayPlatformSelectListener {


    private RecyclerView platformList;

    private TextView countdownView;
    private TextView bodyView;
    private TextView totalFeeView;
    private TextView totalFeeDetailView;
    private Button confirmButton;

    private PayPlatformAdapter platformAdapter;

    /**
     * Starts as the last bean marked checked in the incoming list and is then replaced by each
     * platform the user taps; null means no choice was made.
     */
    private PayPlatformBean selectedPlatform;
    private List<PayPlatformBean> payPlatforms;
    private WujiGamePayInfoBean payInfo;

    public static int paymentTimeout = 1800000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuji_game_pay_list);

        // Order matters: views must be found before data fills them, and initRecyclerView needs
        // the payPlatforms list that initData loads.
        initViews();
        initData();
        initRecyclerView();
    }

    private void initRecyclerView() {
        // The adapter holds the same list and beans as payInfo, so the checked flags it sets on a
        // tap are visible through payInfo as well.
        platformAdapter = new PayPlatformAdapter(this, payPlatforms, this);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        platformList.setLayoutManager(manager);
        // Vertical with includeLastDivider false, so every row except the last gets a line beneath
        // it; the theme's default divider is replaced by the game divider drawable.
        PayDividerDecoration divider = new PayDividerDecoration(this, LinearLayoutManager.VERTICAL, false);
        divider.setDrawable(getResources().getDrawable(R.drawable.wuji_game_pay_divider));
        platformList.addItemDecoration(divider);
        platformList.setAdapter(platformAdapter);

        showBody();
        showTotalFee();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        platformList = findViewById(R.id.pay_recyclerview);
        countdownView = findViewById(R.id.pay_countdown);
        bodyView = findViewById(R.id.tradename);
        totalFeeView = findViewById(R.id.pay_totalfee);
        totalFeeDetailView = findViewById(R.id.pay_totalfee2);
        confirmButton = findViewById(R.id.pay_confirm);
        // Called only after confirmButton and countdownView are found, because it writes to both.
        setConfirmEnabled(true);

    }

    private void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initData() {
        readPayInfo();
        loadPayModeList();
        selectCheckedPayMode();
    }

    private void loadPayModeList() {
        if (null != payInfo) {
            payPlatforms = payInfo.getPayModeList();
        }
    }

    private void selectCheckedPayMode() {
        if (null == payPlatforms) {
            return;
        }
        PayPlatformBean platformBean;
        // The loop has no break, so if several beans are checked the last one wins: for [A
        // checked, B, C checked] the selection is C.
        for (int index = 0; index < payPlatforms.size(); index++) {
            platformBean = payPlatforms.get(index);
            if (null != platformBean && platformBean.isChecked()) {
                selectedPlatform = platformBean;
            }
        }
    }

    private void readPayInfo() {
        final Intent intent = getIntent();
        // A missing intent or extra leaves payInfo null. The body and fee then show empty text,
        // and onPay refuses to go on.
        if (intent != null && intent.hasExtra("payinfo")) {
            payInfo = (WujiGamePayInfoBean) intent.getSerializableExtra("payinfo");
        }
    }

    private void showTotalFee() {
        String totalFee;
        if (payInfo == null) {
            totalFee = "";
        } else {
            totalFee = payInfo.getTotalFee();
        }
        // Example: if the formatted string is six characters long, character 0 gets the first size
        // span and character 1 keeps the view's own size. Characters 2 to 5 get the second span.
        // The detail view gets the plain formatted string.
        String showFee = String.format(getString(R.string.game_pay_totalFee), totalFee);
        SpannableString totalFeeSpan = new SpannableString(showFee);
        int totalFeeBigSize = getResources().getDimensionPixelSize(R.dimen.wujigame_pay_20sp);
        int totalFeeSmallSize = getResources().getDimensionPixelSize(R.dimen.wujigame_pay_30sp);
        totalFeeSpan.setSpan(new AbsoluteSizeSpan(totalFeeBigSize), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalFeeSpan.setSpan(new AbsoluteSizeSpan(totalFeeSmallSize), 2, showFee.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalFeeView.setText(totalFeeSpan);
        totalFeeDetailView.setText(showFee);
    }

    private void showBody() {
        String body;
        if (payInfo == null) {
            body = "";
        } else {
            body = payInfo.getBody();
        }
        bodyView.setText(body);
    }

    @Override
    public void onPlatformSelected(View view, int position, PayPlatformBean bean) {
        selectedPlatform = bean;
    }


    /**
     * true shows the confirm label and a smaller countdown text size. false disables the button
     * and shows the timeout text on both the button and the countdown view, at a larger size.
     */
    private void setConfirmEnabled(boolean value) {
        if (value) {
            confirmButton.setEnabled(true);
            confirmButton.setText(getString(R.string.game_pay_confirm));
            countdownView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.wujigame_pay_13sp)
            );
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setText(getString(R.string.game_pay_timeout));
            countdownView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.wujigame_pay_20sp)
            );
            countdownView.setText(getString(R.string.game_pay_timeout));
        }
    }

    public void onPay(View view) {
        // Without pay info there is nothing to send, so a toast is shown and no payment starts.
        if (null == payInfo) {
            ScreenUtils.makeText(this, getString(R.string.game_pay_json_invalid)).show();
            return;
        }
        String wkTradeId = payInfo.getOutTradeNo();
        payInfo.getPayPlatForm();
        int payMode = getSelectedPayMode();
        String extraData = payInfo.getExtraDataMda();
        String appKey = payInfo.getAppKey();

        PayManager.getInstance().payConfirm(new PayCallback() {
            @Override
            public void onPayResult(String code, String payType, boolean isSuccess) {
                finishWithResult(code, payType, isSuccess);
            }

            @Override
            public void onCashierError(String code, String msg) {
            }

            @Override
            public void onComplete() {
                finishWithSuccess();
            }
        }, this, appKey, wkTradeId, payMode, extraData);

    }

    private int getSelectedPayMode() {
        return (null != selectedPlatform) ? selectedPlatform.getPayMode() : 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; super still runs, so default handling also
        // sees the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void finishWithResult(String code, String msg, boolean isSuccess) {

        // On success the code and message go back in an Intent under "key_errcode" and
        // "key_message" with result code 0, and the screen closes. Otherwise only result code 0 is
        // set and the screen stays open.
        if (isSuccess) {
            Intent intent = new Intent();
            intent.putExtra("key_errcode", code);
            intent.putExtra("key_message", msg);
            setResult(0, intent);
            finish();
        } else {
            setResult(0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PayManager is reached through getInstance, so this screen tells it to release when the
        // screen is destroyed.
        releasePayManager();
    }

    private void releasePayManager() {
        PayManager manager = PayManager.getInstance();
        manager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back closes the screen directly and consumes the key; all other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
