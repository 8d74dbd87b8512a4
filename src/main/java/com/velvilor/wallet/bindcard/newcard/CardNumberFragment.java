/*
 * Collects a bank card number for binding, checks it with the server and hands the result to the
 * next screen. At creation the fragment starts a real-name query. Its response or error decides
 * whether the holder row is shown filled and locked. The name and certificate number it keeps are
 * later copied into outgoing bundles. Tapping next strips spaces from the typed number and sends a
 * card-bin check: a success moves on to identity check unless the scene refuses the card type, and
 * an error shows a resolve dialog or a message. The scan icon asks for camera permission and then
 * routes to the card scanner with the same parameters.
 */
package com.velvilor.wallet.bindcard.newcard;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.AppUtils;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.bindcard.request.CheckCardBinRequest;
import com.velvilor.wallet.bindcard.respone.SPBindCardCheckBinResp;
import com.velvilor.wallet.bindcard.utils.BindCardTracker;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.request.QueryRealNameRequest;
import com.velvilor.wallet.bizbase.response.SPQueryRNInfoResp;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.framework.utils.InputFieldValidator;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyBoardFlag;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyboardView;

public class CardNumberFragment extends BaseFragment implements View.OnClickListener {
    private Button nextButton;
    private View cardOwnContainer;
    private SPEditTextView cardIdInput;
    private SPEditTextView cardOwnInput;
    private ImageView cardIdScanIcon;
    private ImageView cardOwnNoteIcon;
    /**
     * Created in onCreate, before any view exists, so setupViews can register the card-number
     * field, next button and scan icon with it.
     */
    private InputFieldValidator inputHelper;
    /**
     * Set whenever the real-name query returns a response. It stays null after an error, and then
     * the identity-check bundle carries no name or certificate number.
     */
    private SPQueryRNInfoResp realNameInfo;
    private SPBindCardParam bindCardParam;
    /**
     * Latest card-bin response, kept so it can be put into the bundle for the identity-check
     * screen.
     */
    private SPBindCardCheckBinResp checkBinResp;
    private SPVirtualKeyboardView virtualKeyboard;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Clears FLAG_SECURE on the shared host window; the password screen in this flow sets the
        // same flag, so this call undoes it for card entry.
        getBaseActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        inputHelper = new InputFieldValidator();
        // The arguments must carry an SPBindCardParam under "bindcardParams"; the request,
        // tracking and navigation code below all read it without a null check.
        bindCardParam = (SPBindCardParam) getArguments().getSerializable("bindcardParams");
        // Started before the views are created; its callbacks write into views that are looked up
        // in onViewCreated.
        queryRealNameInfo();
    }

    private void queryRealNameInfo() {
        QueryRealNameRequest request = new QueryRealNameRequest();
        request.addParam("reqTime", String.valueOf(System.currentTimeMillis()));
        request.buildNetCall().execute(new GenericNetCallback<SPQueryRNInfoResp>() {
            @Override
            public void onSuccess(@NonNull SPQueryRNInfoResp spBaseNetResponse, Object tag) {
                handleRealNameResult(spBaseNetResponse);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // Login-expired codes return false and are left to the default handling. Every
                // other error is passed on, so the holder row gets hidden.
                if (NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode())) {
                    return false;
                }
                handleRealNameResult(errorInfo);
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflateLayout(R.layout.wifipay_fragment_new_card_no);
    }

    @Override
    public void onViewCreated(View anchor, @Nullable Bundle savedState) {
        super.onViewCreated(anchor, savedState);
        cardOwnNoteIcon = (ImageView) anchor.findViewById(R.id.wifipay_card_own_note);
        cardIdInput = (SPEditTextView) anchor.findViewById(R.id.wifipay_bindcard_card_id);
        cardOwnInput = (SPEditTextView) anchor.findViewById(R.id.wifipay_card_own);
        cardOwnContainer = anchor.findViewById(R.id.wifipay_bindcard_card_own_container);
        nextButton = (Button) anchor.findViewById(R.id.wifipay_bindcard_btn_next);
        ButtonThemer.applyButtonTheme(nextButton);
        ButtonThemer.applyTextColor(nextButton);
        cardIdScanIcon = (ImageView) anchor.findViewById(R.id.wifipay_bindcard_card_id_scan);
        virtualKeyboard = (SPVirtualKeyboardView) anchor.findViewById(R.id.wifipay_bottom_virtual_keyboard);
        setupViews();
        setNextClickListener();
    }

    private void setupViews() {
        // The card-number field is the validator's input and the next button its target. The scan
        // icon is added as a visibility view and then forced visible on the next lines.
        inputHelper.addEditText(cardIdInput.getEditText());
        cardIdInput.getEditText().setTag("bindCard");
        inputHelper.addTargetView(nextButton);
        nextButton.setOnClickListener(this);
        cardOwnNoteIcon.setOnClickListener(this);
        inputHelper.addVisibilityView(cardIdScanIcon);
        cardIdScanIcon.setVisibility(View.VISIBLE);
        cardIdScanIcon.setOnClickListener(this);
        cardIdInput.requestFocus();
        // The built-in keyboard replaces the system one for this field and runs in bank-card mode.
        virtualKeyboard.setNotUseSystemKeyBoard(cardIdInput.getEditText());
        virtualKeyboard.bindEditText(cardIdInput.getEditText(), SPVirtualKeyBoardFlag.BANKCARD);
        // This watcher inserts spaces into the number, which is why every read of the field below
        // removes them before use.
        WalletUtils.addBankCardSpaceWatcher(cardIdInput.getEditText());
        String name = getBaseActivity().getString(R.string.wifipay_add_new_card);
        getBaseActivity().setTitleName(name);
    }

    private void setNextClickListener() {
        nextButton.setOnClickListener(this);
    }

    private void submitCardNo() {
        dismissDialog(); // the loading dialog
        // Example: "6222 0000 1111" becomes "622200001111" before it is sent as cardNo.
        final String cardNo = this.cardIdInput.getText().replace(" ", "");
        CheckCardBinRequest request = new CheckCardBinRequest();
        request.addParam("cardNo", cardNo);
        request.addParam("bizCode", bindCardParam.getBizCode());
        request.buildNetCall().execute(new GenericNetCallback<SPBindCardCheckBinResp>() {
            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                // The tracking key joins the app id, bind scene, the fixed string "5.0.3" and the
                // merchant id; every tracking event in this file builds the same key.
                BindCardTracker.trackCheckCardBin(
                        getBaseActivity(),
                        getBaseActivity().getClass().getSimpleName(),
                        BindCardTracker.joinKeys(AppInfo.getAppId(),
                                bindCardParam.getBindCardScene(),
                                "5.0.3",
                                bindCardParam.getMerchantId()));
            }

            @Override
            public void onSuccess(@NonNull SPBindCardCheckBinResp spBaseNetResponse, Object tag) {
                // Handles the response, which may navigate away, and then reports the server's
                // result code and message.
                handleCheckBinResult(spBaseNetResponse);
                BindCardTracker.trackCheckCardBinResult(
                        getBaseActivity(),
                        getBaseActivity().getClass().getSimpleName(),
                        spBaseNetResponse.resultCode,
                        spBaseNetResponse.resultMessage,
                        BindCardTracker.joinKeys(AppInfo.getAppId(),
                                bindCardParam.getBindCardScene(),
                                "5.0.3",
                                bindCardParam.getMerchantId()));
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // Returning true marks every error as handled here, login-expired codes included,
                // unlike the real-name query above.
                handleCheckBinError(errorInfo);
                BindCardTracker.trackCheckCardBinResult(
                        getBaseActivity(),
                        getBaseActivity().getClass().getSimpleName(),
                        errorInfo.getCode(),
                        errorInfo.getMessage(),
                        BindCardTracker.joinKeys(AppInfo.getAppId(),
                                bindCardParam.getBindCardScene(),
                                "5.0.3",
                                bindCardParam.getMerchantId()));
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        AutoTrackHelper.trackViewClick(view);
        // Dispatches on the clicked view's id; only the next button, note icon and scan icon are
        // handled.
        if (view.getId() == R.id.wifipay_bindcard_btn_next) {
            BindCardTracker.trackNextStep1(
                    getBaseActivity(),
                    getActivity().getClass().getSimpleName(),
                    BindCardTracker.joinKeys(AppInfo.getAppId(),
                            bindCardParam.getBindCardScene(),
                            "5.0.3",
                            bindCardParam.getMerchantId()));
            submitCardNo();
        } else if (view.getId() == R.id.wifipay_card_own_note) {
            // Opens an information dialog whose only button has an empty listener.
            showDialog(ResourceUtils.getString(R.string.wifipay_cardholders_that),
                    ResourceUtils.getString(R.string.wifipay_band_card_note),
                    ResourceUtils.getString(R.string.wifipay_alert_btn_i_know),
                    new AlertDialog2.NegativeListener() {
                        @Override
                        public void onNegative() {
                        }
                    }, null, null);
        } else if (view.getId() == R.id.wifipay_bindcard_card_id_scan) {
            BindCardTracker.trackOcr(
                    getBaseActivity(),
                    getActivity().getClass().getSimpleName(),
                    BindCardTracker.joinKeys(AppInfo.getAppId(),
                            bindCardParam.getBindCardScene(),
                            "5.0.3",
                            bindCardParam.getMerchantId()));
            // On grant the scanner screen opens. On denial a toast naming the app points to its
            // camera permission setting, and no toast appears if the app name is empty.
            requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void success() {
                    openCardScanner();
                }

                @Override
                public void onDenied() {
                    String appName = AppUtils.getAppName();
                    if (!TextUtils.isEmpty(appName)) {
                        final String text = "请在‘设置>权限管理" + appName + ">相机’中将权限设置为允许";
                        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    }
                }
            }, 825638);
        }
    }

    private void handleCheckBinResult(Object result) {
        // Clears dialogs before deciding, so the loading dialog from submitCardNo is gone on every
        // path.
        clearDialogs();
        if (null != result && result instanceof SPBindCardCheckBinResp) {
            checkBinResp = (SPBindCardCheckBinResp) result;
            // A "CR" card type is refused only in the deposit, transfer and withdraw scenes, where
            // the message is shown and navigation stops; other scenes continue normally.
            if ("CR".equals(checkBinResp.resultObject.cardType)) {
                final String bindScene = bindCardParam.getBindCardScene();
                if (SPCashierType.DEPOSIT.getType().equals(bindScene)
                        || SPCashierType.TRANSFER.getType().equals(bindScene)
                        || SPCashierType.WITHDRAW.getType().equals(bindScene)) {
                    showLoading(getResources().getString(R.string.wifipay_bindcard_un_support));
                    return;
                }
            }
            Bundle bundle = new Bundle();
            // Name and certificate number are added only when the real-name query returned data,
            // so the next screen may receive neither.
            if (null != realNameInfo && null != realNameInfo.resultObject) {
                bundle.putString("trueName", realNameInfo.resultObject.trueName);
                bundle.putString("cerNumber", realNameInfo.resultObject.certNo);
            }
            bundle.putString("bank_number", this.cardIdInput.getText().replace(" ", ""));
            bundle.putSerializable("cardbin", checkBinResp);
            bundle.putSerializable("bindcardParams", bindCardParam);
            // The bundle carries the space-free number, the bin response and the original
            // parameters to the identity-check fragment.
            dispatchResult(R.id.wifipay_fragment_identity_check, bundle);
        }
    }

    /**
     * Returns true only for the card-number-error and not-supported codes; any other code shows
     * its message and returns false.
     */
    private boolean handleCheckBinError(Object result) {
        boolean isProcessored = false;
        clearDialogs();
        if (null != result && result instanceof ErrorInfo) {
            ErrorInfo errorInfo = (ErrorInfo) result;
            if ((SPResponseCode.CARDNO_ERROR.getCode().equals(errorInfo.getCode()))
                    || (SPResponseCode.NOT_SUPPORT_BIND_HPS.getCode().equals(errorInfo.getCode()))) {
                String message = errorInfo.getMessage();
                // message is "<text>|<url>"
                if (message.contains("|")) {
                    // Splits at the first '|': "a|b|c" gives message "a" and url "b|c". Without a
                    // '|' no dialog appears, yet the error still counts as handled.
                    final String url = message.substring(message.indexOf("|") + 1);
                    message = message.substring(0, message.indexOf("|"));
                    showResolveDialog(message, url);
                }
                isProcessored = true;
            } else {
                showLoading(errorInfo.getMessage());
            }
        }
        return isProcessored;
    }

    private void showResolveDialog(String errMsg, final String url) {
        // The resolve button opens the url in a browser; the acknowledge button is given no
        // listener.
        showDialog(null, errMsg, ResourceUtils.getString(R.string.wifipay_alert_btn_resolvent), new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        openResolvePage(getBaseActivity(), url);
                    }
                },
                ResourceUtils.getString(R.string.wifipay_alert_btn_i_know), null);
    }

    private void openResolvePage(Activity activity, String url) {
        BrowserLauncher.openBrowser(activity, url);
    }

    /**
     * A response with a non-empty true name fills and locks the holder field and returns true. A
     * response without one still replaces realNameInfo but changes no view. An ErrorInfo clears
     * the certificate tag and hides the holder row and note icon.
     */
    public boolean handleRealNameResult(Object result) {
        boolean isProcessed = false;
        if (result != null) {
            if (result instanceof SPQueryRNInfoResp) {
                realNameInfo = (SPQueryRNInfoResp) result;
                if (realNameInfo.resultObject != null && !TextUtils.isEmpty(realNameInfo.resultObject.trueName)) {
                    cardOwnContainer.setVisibility(View.VISIBLE);
                    cardOwnInput.setText(realNameInfo.resultObject.trueName);
                    cardOwnInput.setWPTextAppearance(R.style.wifipay_font_9a9a9a_45);
                    // The certificate number is kept on the field's tag so openCardScanner can
                    // read it later.
                    cardOwnInput.setTag(R.id.wifipay_tag_1, realNameInfo.resultObject.certNo);
                    cardOwnInput.setEnabled(false);
                    cardOwnNoteIcon.setVisibility(View.VISIBLE);
                    isProcessed = true;
                }
            } else if (result instanceof ErrorInfo) {
                cardOwnInput.setTag(R.id.wifipay_tag_1, null);
                cardOwnContainer.setVisibility(View.GONE);
                cardOwnNoteIcon.setVisibility(View.GONE);
            }
        }
        return isProcessed;
    }

    public void openCardScanner() {
        // Starts from a copy of all incoming arguments, then adds the bind parameters, the
        // certificate number (null when no real-name data was applied) and the holder field's
        // text.
        Bundle bundle = new Bundle(getArguments());
        bundle.putSerializable("bindcardParams", bindCardParam);
        String certNo = cardOwnInput.getTag(R.id.wifipay_tag_1) == null ? null : (String) cardOwnInput.getTag(R.id.wifipay_tag_1);
        bundle.putString("certNo", certNo);
        bundle.putString("trueName", cardOwnInput.getText());
        dispatchResult(R.id.wifipay_fragment_scanner_bankcard, bundle);

    }
}
