/*
 * Shows the outcome of a payment and reports it: onCreate collects the data, onViewCreated finds
 * and fills the views, and the confirm button hands the result back through PayResultSender. Data
 * comes from one of two sources. A payment-code flow, flagged by the "PAYMENTCODE" intent extra,
 * always shows success with a merchant name and amount. Every other flow reads an
 * SPPayResultParams argument whose fragment id picks the success, processing or failure screen.
 * bindOrderAmounts depends on fields set in onCreate, so onCreate must run first; a "payResult"
 * analytics event follows whenever a pay result exists.
 */
package com.velvilor.wallet.pay.contract;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.core.util.MoneyUtils;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPPayResultParams;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;
import com.velvilor.wallet.pay.pay.util.PayResultSender;

import java.util.HashMap;
import java.util.Map;

/**
 * View fields are found in onViewCreated and value fields are copied in onCreate; value fields
 * stay null when their source is missing.
 */
public class PayResultFragment extends BaseFragment {

  private ImageView iconView;
  private TextView resultStatus;
  private LinearLayout favourableLayout, amountOldLayout;
  private LinearLayout discountLayout;
  private View reasonLayout, line1View;
  private TextView favourableView, merchantNameView, oldAmountView, reasonContentView;
  private TextView secretTipsView;
  private RelativeLayout secretLayout;
  private LinearLayout couponLayout;
  private TextView couponTitleView, couponReduceView;
  private Button confirmButton;
  private String mAppName, mOrderAmountFavourable, mOrderAmountOld, mReason, merchantNo;
  private SPPayResultParams payResult;
  private String tradeAmount, resultMerchantName;
  private TextView amountView;
  /**
   * Picks the screen by comparison with R.id.wifipay_fragment_success, _default and _fail; it
   * stays 0 without a pay result, so none of those branches runs.
   */
  private int fragmentId;
  /**
   * Set in onCreate and tested again in onViewCreated, so both methods take the same path.
   */
  private String cashierType = "";
  private String merchantName, payAmount;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing extra gives null, which takes the non-payment-code path because the constant is
    // the receiver of equals.
    cashierType = getActivity().getIntent().getStringExtra("PAYMENTCODE");
    // The payment-code flow passes its data through the intent extras
    if (SPCashierType.PAYMENTCODE.getType().equals(cashierType)) {
      merchantName = getActivity().getIntent().getStringExtra("MERCHANT_NAME");
      payAmount = getActivity().getIntent().getStringExtra("PAY_AMOUNT");
      merchantNo = getActivity().getIntent().getStringExtra("MERCHANT");
    } else {
      // The bean arrives serialized under "payResult"; without it every derived field stays null
      // and fragmentId stays 0.
      payResult = (SPPayResultParams) getArguments().getSerializable("payResult");
      if (payResult != null) {
        tradeAmount = payResult.getTradeAmount();
        resultMerchantName = payResult.getMerchantName();
        mAppName = payResult.getAppName();
        mOrderAmountFavourable = payResult.getmOrderAmountFavourable();
        mOrderAmountOld = payResult.getmOrderAmountOld();
        mReason = payResult.getmReason();
        fragmentId = payResult.getFragment_id();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflateLayout(R.layout.wifipay_fragment_pay_result);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    iconView = (ImageView) view.findViewById(R.id.wifipay_result_icon);
    resultStatus = (TextView) view.findViewById(R.id.wifipay_result_status);
    // The theme color comes first; the failure screen later replaces it with
    // R.color.wifipay_color_ff9c00.
    resultStatus.setTextColor(Color.parseColor(AppInfo.getTheme().getTextColor()));
    couponTitleView = (TextView) view.findViewById(R.id.tv_coupon_title);
    couponReduceView = (TextView) view.findViewById(R.id.tv_coupon_reduceAmount);
    couponLayout = (LinearLayout) view.findViewById(R.id.layout_coupon);
    amountOldLayout = (LinearLayout) view.findViewById(R.id.layout_amount_old);
    discountLayout = (LinearLayout) view.findViewById(R.id.layout_discount);
    reasonLayout = view.findViewById(R.id.wifipay_pay_result_reason);
    merchantNameView = (TextView) view.findViewById(R.id.wifipay_pay_merchant_success_name);
    amountView = (TextView) view.findViewById(R.id.wifipay_pay_merchant_success_amount);
    favourableView = (TextView) view.findViewById(R.id.wifipay_pay_order_success_favourable_content);
    oldAmountView = (TextView) view.findViewById(R.id.wifipay_pay_merchant_success_amount_old);
    favourableLayout = (LinearLayout) view.findViewById(R.id.wifipay_pay_order_success_favourable);
    reasonContentView = (TextView) view.findViewById(R.id.wifipay_pay_result_reason_content);
    line1View = view.findViewById(R.id.wifipay_result_line1);
    confirmButton = (Button) view.findViewById(R.id.wifipay_btn_confirm);
    // The button takes theme background and text color only when EnvConfig.isOtherEnabled is true;
    // otherwise the layout's styling stays.
    if (EnvConfig.isOtherEnabled()) {
      ButtonThemer.applyButtonTheme(confirmButton);
      ButtonThemer.applyTextColor(confirmButton);
    }
    secretTipsView = (TextView) view.findViewById(R.id.tv_secret_tips);
    secretLayout = (RelativeLayout) view.findViewById(R.id.layout_secret_view);
    // Every screen sends callback_number "0026"; the failure screen, whose label becomes the back
    // text, sends the failure code -2, the others code 0.
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        Map<String, String> attach = new HashMap<>();
        attach.put("callback_number", "0026");
        if (fragmentId == R.id.wifipay_fragment_fail) {
          PayResultSender.sendResult(getBaseActivity(), -2, "支付失败", attach);
          return;
        }
        PayResultSender.sendResult(getBaseActivity(), 0, "商户支付成功", attach);
      }
    });
    if (SPCashierType.PAYMENTCODE.getType().equals(cashierType)) {
      // Payment-code results are always reported as success, with the current time and merchantNo,
      // and an empty string in the third slot.
      AnalyticsReporter.reportErrorDetail(getBaseActivity(), System.currentTimeMillis(), "", merchantNo, "success");
      favourableLayout.setVisibility(View.GONE);
      showSuccessIcon(iconView);
      String paySuccess = ResourceUtils.getString(R.string.wifipay_pay_success);
      resultStatus.setText(paySuccess);
      merchantNameView.setText(merchantName);
      // PAY_AMOUNT goes through MoneyUtils.formatAmount, while the other path shows tradeAmount as
      // given apart from the stripped sign.
      amountView.setText(MoneyUtils.formatAmount(payAmount));
    } else {
      // Runs before the status checks, so the processing branch below can set again the rows it
      // already set.
      bindOrderAmounts();
      // The three checks below are independent; a fragmentId matching none leaves the icon and
      // status text from the layout.
      if (fragmentId == R.id.wifipay_fragment_success) {
        showSuccessIcon(iconView);
        String paySuccess = ResourceUtils.getString(R.string.wifipay_pay_success);
        resultStatus.setText(paySuccess);
      }
      if (fragmentId == R.id.wifipay_fragment_default) {
        // Uses the same themed-bitmap-or-background fallback as showSuccessIcon, with the
        // processing drawable.
        Bitmap icon = ButtonThemer.getThemedIcon(R.drawable.wifipay_wallet_withdraw_submit_out);
        if (icon != null) {
          iconView.setImageBitmap(icon);
        } else {
          iconView.setBackgroundResource(R.drawable.wifipay_wallet_withdraw_submit_out);
        }
        String paying = ResourceUtils.getString(R.string.wifipay_pay_paying);
        resultStatus.setText(paying);
        // A voucher on the processing screen turns on the old-amount, coupon and favourable rows
        // whichever branch bindOrderAmounts took.
        if (payResult != null && payResult.getVoucherBO() != null) {
          amountOldLayout.setVisibility(View.VISIBLE);
          couponLayout.setVisibility(View.VISIBLE);
          SPVoucherBO voucherBO = payResult.getVoucherBO();
          if (!TextUtils.isEmpty(voucherBO.getTitle())) {
            couponTitleView.setText(getString(R.string.wifipay_tips_coupon) + voucherBO.getTitle());
          }
          if (!TextUtils.isEmpty(voucherBO.getReduceAmount())) {
            couponReduceView.setText(String.format("-¥%s", MoneyUtils.formatAmount(voucherBO.getReduceAmount())));
          }
          if (!TextUtils.isEmpty(mOrderAmountOld)) {
            // The amount is in hundredths: "1250" parses to 1250.0 and divides to 12.5, passed as
            // "12.5" to MoneyUtils.toTwoDecimals.
            float oldAmounts = Float.parseFloat(mOrderAmountOld) / 100;
            oldAmountView.setText("¥ " + MoneyUtils.toTwoDecimals(oldAmounts + ""));
          }
          favourableLayout.setVisibility(View.VISIBLE);
        }
      }
      if (fragmentId == R.id.wifipay_fragment_fail) {
        iconView.setImageResource(R.drawable.wifipay_wallet_pay_result_fail);
        String fail = ResourceUtils.getString(R.string.wifipay_payee_fail);
        resultStatus.setText(fail);
        resultStatus.setTextColor(getBaseActivity().getResources().getColor(R.color.wifipay_color_ff9c00));
        line1View.setVisibility(View.VISIBLE);
        reasonLayout.setVisibility(View.VISIBLE);
        reasonContentView.setText(mReason);
        confirmButton.setText(getBaseActivity().getString(R.string.wifipay_btn_back));
      }
      // Without a pay result there is no result to report and no no-password tip to show.
      if (payResult == null) {
        return;
      }
      Map<String, String> map = new HashMap<>();
      // resultCode and resultMsg are read as fields and may be null, which HashMap accepts as
      // values.
      map.put("ResposeCode", payResult.resultCode);
      map.put("ResposeMessage", payResult.resultMsg);
      map.put("type", "支付");
      // Only a contract to pay without password shows the tip, with mAppName filling the format;
      // the event then carries the tip text as "content" and isDefaultOpen as the string "true" or
      // "false".
      if (payResult.isSignWithoutPayPwdContractFlag()) {
        secretTipsView.setText(String.format(getString(R.string.wifipay_pay_secret_tips), mAppName));
        secretLayout.setVisibility(View.VISIBLE);
        map.put("content", String.format(getString(R.string.wifipay_pay_secret_tips_dot), mAppName));
        if (payResult.isDefaultOpen()) {
          map.put("result", "true");
        } else {
          map.put("result", "false");
        }
      } else {
        // Hidden explicitly in this case, so the layout's own visibility never decides it.
        secretLayout.setVisibility(View.GONE);
      }
      // Sent for every screen that has a pay result, whether or not the tip showed.
      AnalyticsReporter.sendEventAsync(getActivity(), "payResult", map, 1);
    }
  }

  /**
   * Prefers a themed bitmap from ButtonThemer as the image; when that returns null, the raw
   * drawable becomes the view's background instead and the image source stays unset.
   */
  private void showSuccessIcon(ImageView iconView) {
    Bitmap icon = ButtonThemer.getThemedIcon(R.drawable.wifipay_wallet_pay_result_success_out);
    if (icon != null) {
      iconView.setImageBitmap(icon);
    } else {
      iconView.setBackgroundResource(R.drawable.wifipay_wallet_pay_result_success_out);
    }
  }

  /**
   * Fills merchant name, amount and the discount or voucher rows; only the non-payment-code path
   * calls it.
   */
  private void bindOrderAmounts() {
    if (!TextUtils.isEmpty(mAppName)) {
      merchantNameView.setText(mAppName);
    }
    // mAppName wins; resultMerchantName fills in only while the view's text is still empty, so any
    // text the layout presets also blocks it.
    if (TextUtils.isEmpty(merchantNameView.getText()) && !TextUtils.isEmpty(resultMerchantName)) {
      merchantNameView.setText(resultMerchantName);
    }

    // This strips the currency sign so the bare figure is shown, e.g. "¥12.00" becomes "12.00".
    // Without a pay result or its amount, the amount stays empty.
    if (tradeAmount != null) {
      tradeAmount = tradeAmount.replace("¥", "");
    }
    // The discount branch needs both amounts and a favourable value other than the exact string
    // "0"; e.g. favourable "300" and old "1500" pass "3.0" and "15.0" to toTwoDecimals.
    if (!TextUtils.isEmpty(mOrderAmountFavourable) && !TextUtils.isEmpty(mOrderAmountOld) && !"0".equals(mOrderAmountFavourable)) {
      favourableLayout.setVisibility(View.VISIBLE);
      discountLayout.setVisibility(View.VISIBLE);
      try {
        float favours = Float.parseFloat(mOrderAmountFavourable) / 100;
        float oldAmounts = Float.parseFloat(mOrderAmountOld) / 100;
        favourableView.setText("¥ " + MoneyUtils.toTwoDecimals(favours + ""));
        oldAmountView.setText("¥ " + MoneyUtils.toTwoDecimals(oldAmounts + ""));
      } catch (Exception e) {
        // A parse failure is only logged: the rows stay visible with their earlier text, and the
        // strike-through below still applies.
        e.printStackTrace();
      }
      oldAmountView.getPaint().setAntiAlias(true);
      // setFlags replaces all paint flags with strike-through plus anti-alias, so the old price
      // shows crossed out.
      oldAmountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    } else {
      if (payResult != null && payResult.getVoucherBO() != null) {
        amountOldLayout.setVisibility(View.VISIBLE);
        couponLayout.setVisibility(View.VISIBLE);
        SPVoucherBO voucherBO = payResult.getVoucherBO();
        if (!TextUtils.isEmpty(voucherBO.getTitle())) {
          couponTitleView.setText(getString(R.string.wifipay_tips_coupon) + voucherBO.getTitle());
        }
        if (!TextUtils.isEmpty(voucherBO.getReduceAmount())) {
          couponReduceView.setText(String.format("-¥%s", MoneyUtils.formatAmount(voucherBO.getReduceAmount())));
        }
        // Without the order's old amount, the voucher shows without it.
        if (!TextUtils.isEmpty(mOrderAmountOld)) {
          float oldAmounts = Float.parseFloat(mOrderAmountOld) / 100;
          oldAmountView.setText("¥ " + MoneyUtils.toTwoDecimals(oldAmounts + ""));
        }
        favourableLayout.setVisibility(View.VISIBLE);
      } else {
        favourableLayout.setVisibility(View.GONE);
      }
    }
    // Set last so the stripped value is shown; a null tradeAmount leaves the view empty.
    amountView.setText(tradeAmount);
  }

  @Override
  public void onPause() {
    super.onPause();
  }
}
