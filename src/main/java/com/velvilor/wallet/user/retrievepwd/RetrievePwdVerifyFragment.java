/*
 * Checks that the user owns the chosen card before the payment password can be reset, then hands
 * off to the SMS step. onCreate takes the card stored under "card_info" and starts a request whose
 * answer fills the holder-name hint. onViewCreated connects the four inputs to the custom keyboard
 * and to the next button's enabled state, and sets up the protocol checkbox. Pressing next sends
 * ResetPwdPreCheckRequest with the entered values. On success, the server's requestNo and those
 * values are packed into an SPRetrievePwdSmsBean and dispatched to wifipay_fragment_pp_sms. Other
 * taps open help dialogs or the protocol list.
 */
package com.velvilor.wallet.user.retrievepwd;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvilor.core.util.ResourceUtils;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bindcard.adapter.BankProtocolAdapter;
import com.velvilor.wallet.bindcard.bean.SPBankCard;
import com.velvilor.wallet.bindcard.bean.SPBankProtocolBO;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.helper.PackageChecker;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.other.StringConfig;
import com.velvilor.wallet.bizbase.response.SPHomeConfigResp;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.framework.utils.ButtonStateWatcher;
import com.velvilor.wallet.framework.utils.KeyboardLayoutHelper;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.framework.widget.SPCheckBox;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.framework.widget.SPTwoTextView;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyBoardFlag;
import com.velvilor.wallet.framework.widget.virtualkeyboard.SPVirtualKeyboardView;
import com.velvilor.wallet.home.cache.HomeConfigCache;
import com.velvilor.wallet.user.bean.SPRetrievePwdSmsBean;
import com.velvilor.wallet.user.net.ResetPwdPreCheckRequest;
import com.velvilor.wallet.user.response.SPResetPPPreResp;

import java.util.ArrayList;
import java.util.List;

public class RetrievePwdVerifyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 持卡人姓名
     */
    private SPEditTextView nameInput;
    /**
     * 证件号码信息
     */
    private SPEditTextView certNoInput;
    /**
     * 银行预留手机号
     */
    private SPEditTextView mobileInput;
    /**
     * 银行卡卡号
     */
    private SPEditTextView cardNumberInput;

    private Button nextButton;

    /**
     * The card chosen on the previous screen. Its cardNo goes into the card-number hint, and its
     * agreementNo is sent with the pre-check and copied into the SMS bean.
     */
    protected SPBankCard bankCard;

    private SPCheckBox agreeCheckBox;
    private SPVirtualKeyboardView keyboardView;
    private TextView promptText;

    private SPTwoTextView idCardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name-hint request starts here while the layout is still being built. Its callback
        // writes to nameInput, which onViewCreated assigns.
        bankCard = (SPBankCard) (getArguments().getSerializable("card_info"));
        loadRealNameHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set once the host activity exists, through the base activity.
        getBaseActivity().setTitle(getBaseActivity().getResources().getString(R.string.wifipay_retrieve_pp_verify_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(R.layout.wifipay_fragment_retrieve_pp_verify);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        cardNumberInput = (SPEditTextView) rootView.findViewById(R.id.wifipay_pp_card_number);
        nameInput = (SPEditTextView) rootView.findViewById(R.id.wifipay_pp_card_reserve_name);
        //输入银行卡绑定证件号
        certNoInput = (SPEditTextView) rootView.findViewById(R.id.wifipay_pp_card_reserve_credentials_number);
        //银行预留手机号
        mobileInput = (SPEditTextView) rootView.findViewById(R.id.wifipay_pp_card_reserve_mobile);
        //添加一个支持条款单独显示
        promptText = (TextView) rootView.findViewById(R.id.wifipay_pp_prompt_text);
        nextButton = (Button) rootView.findViewById(R.id.wifipay_pp_retrieve_btn_next);
        // The prompt text comes from a StringConfig key. Tapping it opens the protocol dialog; the
        // click listener is added in initHintAndProtocol.
        promptText.setText(StringConfig.getInstance().getString("wifipay_pay_prompt"));

        ButtonThemer.applyButtonTheme(nextButton);
        ButtonThemer.applyTextColor(nextButton);
        //持卡人信息提示说明
        View noteView = rootView.findViewById(R.id.wifipay_retrieve_note);
        //手机号输入提示说明
        View phoneInfoView = rootView.findViewById(R.id.wifipay_retrieve_phoneinfo);
        agreeCheckBox = (SPCheckBox) rootView.findViewById(R.id.wifipay_agree_protocol);
        idCardView = (SPTwoTextView) rootView.findViewById(R.id.wifipay_pp_card_reserve_id_card);
        idCardView.setTextColor(getResources().getColor(R.color.wifipay_color_576b95));

        keyboardView = (SPVirtualKeyboardView) rootView.findViewById(R.id.wifipay_bottom_virtual_keyboard);

        View bottomSpaceView = rootView.findViewById(R.id.wifipay_transfer_bottom_space);
        ScrollView outterScrollView = (ScrollView) rootView.findViewById(R.id.wifipay_retrieve_pp_scroll_view);
        // The bottom spacer is sized to the keyboard height, so the scroll view can move the
        // fields above the custom keyboard. bindKeyboardWithPanel below connects the keyboard, the
        // scroll view and that spacer.
        KeyboardLayoutHelper keyboardHelper = new KeyboardLayoutHelper(getBaseActivity());
        keyboardHelper.resetKeyboardHeight();
        keyboardHelper.setViewHeight(bottomSpaceView, keyboardHelper.getKeyboardHeight());
        // nameInput is the only field not bound to the virtual keyboard; it is passed to
        // setEditTextHide instead. Card number, ID number and mobile are all bound to the custom
        // keyboard.
        keyboardView.setEditTextHide(nameInput.getEditText());
        keyboardView.setNotUseSystemKeyBoard(cardNumberInput.getEditText());
        keyboardView.bindEditText(cardNumberInput.getEditText(), SPVirtualKeyBoardFlag.BANKCARD);
        keyboardView.setNotUseSystemKeyBoard(certNoInput.getEditText());
        // The ID number uses the ID layout. The mobile field below reuses the BANKCARD layout, the
        // same one as the card number.
        keyboardView.bindEditText(certNoInput.getEditText(), SPVirtualKeyBoardFlag.ID);
        //预留手机号
        keyboardView.setNotUseSystemKeyBoard(mobileInput.getEditText());
        keyboardView.bindEditText(mobileInput.getEditText(), SPVirtualKeyBoardFlag.BANKCARD);

        keyboardHelper.bindKeyboardWithPanel(keyboardView, outterScrollView, keyboardHelper.getKeyboardHeight(), bottomSpaceView);

        noteView.setOnClickListener(this);
        phoneInfoView.setOnClickListener(this);

        // ButtonStateWatcher drives nextButton's state from the four inputs and agreeCheckBox. The
        // note and phone-info views are registered together with the name and mobile fields.
        ButtonStateWatcher watcher = new ButtonStateWatcher(nextButton);
        watcher.addField(cardNumberInput.getEditText());
        watcher.addField(nameInput.getEditText(), noteView);
        watcher.addField(certNoInput.getEditText());
        watcher.addField(mobileInput.getEditText(), phoneInfoView);
        watcher.setCheckBox(agreeCheckBox);
        // This must come after every view lookup above, because it uses cardNumberInput,
        // nextButton, promptText and agreeCheckBox.
        initHintAndProtocol();
    }

    private void initHintAndProtocol() {
        // The stored card number is formatted into the hint so the user knows which card to type.
        String cardNumberHint = getResources().getString(R.string.wifipay_hint_card_number, bankCard.cardNo);
        cardNumberInput.setHint(cardNumberHint);
        cardNumberInput.requestFocus();
        // The entered card number can contain spaces from this watcher. That is why it is stripped
        // of " " before it is sent and before it is stored in the bean.
        WalletUtils.addBankCardSpaceWatcher(cardNumberInput.getEditText());
        nextButton.setOnClickListener(this);
        promptText.setOnClickListener(this);
        SPHomeConfigResp spHomeConfig = HomeConfigCache.getInstance().getHomeConfig();
        // The checkbox is pre-checked only when the cached signProtocolCheck is exactly "1". A
        // null, empty or other value unchecks it. With no cached config, the checkbox keeps its
        // layout state.
        if (spHomeConfig != null && spHomeConfig.resultObject != null) {
            String homeConfig = spHomeConfig.resultObject.signProtocolCheck;
            if (TextUtils.isEmpty(homeConfig) || !"1".equals(homeConfig)) {
                agreeCheckBox.setCheckStatus(false);
            } else {
                agreeCheckBox.setCheckStatus(true);
            }
        }

    }

    private void submitPreVerify() {
        // Both callbacks call clearDialogs, so this loading indicator is closed on success and on
        // error alike.
        showLoading();
        String certNo = certNoInput.getText();
        String mobile = mobileInput.getText();
        // For example, "6222 0000 1234" is sent as "622200001234". The ID number and mobile are
        // sent as typed.
        String cardNo = cardNumberInput.getText().replace(" ", "");
        ResetPwdPreCheckRequest request = new ResetPwdPreCheckRequest();
        request.addParam("agreementNo", bankCard.agreementNo);
        request.addParam("certNo", certNo);
        request.addParam("cardNo", cardNo);
        request.addParam("mobile", mobile);
        request.buildNetCall().enqueue(new GenericNetCallback<SPResetPPPreResp>() {

            @Override
            public void onSuccess(@NonNull SPResetPPPreResp response, Object o) {
                clearDialogs();
                SPRetrievePwdSmsBean smsBean = new SPRetrievePwdSmsBean();
                smsBean.setAgreementNo(bankCard.agreementNo);
                // When the answer arrives, the values are read again from the inputs, and the card
                // number is stripped the same way as in the request.
                smsBean.setCardNo(cardNumberInput.getText().replace(" ", ""));
                smsBean.setCertNo(certNoInput.getText());
                smsBean.setMobile(mobileInput.getText());
                // The requestNo returned by the pre-check is the link between this verification
                // and the SMS step.
                smsBean.setRequestNo(response.resultObject.requestNo);
                Bundle data = new Bundle();
                data.putSerializable("EXTRA_RETRIEVE_PWD", smsBean);
                dispatchResult(R.id.wifipay_fragment_pp_sms, data);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object o) {
                clearDialogs();
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_pp_retrieve_btn_next) {
            submitPreVerify();
        } else if (v.getId() == R.id.wifipay_pp_prompt_text) {
            showProtocolDialog();
        } else if (v.getId() == R.id.wifipay_retrieve_note) {
            // The cardholder note opens a text dialog. The phone-info view opens a dialog built
            // from an inflated description layout.
            showDialog(ResourceUtils.getString(R.string.wifipay_cardholders_that), ResourceUtils.getString(R.string.wifipay_band_card_note),
                    ResourceUtils.getString(R.string.wifipay_alert_btn_i_know), null, null, null);
        } else if (v.getId() == R.id.wifipay_retrieve_phoneinfo) {
            View mobileView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.wifipay_mobile_phone_description, null);
            showDialog(ResourceUtils.getString(R.string.wifipay_phone_numble_that), ResourceUtils.getString(R.string.wifipay_alert_btn_i_know), null, mobileView);
        }
    }

    private void showProtocolDialog() {
        // The dialog is shown before its window content is replaced at the end. AlertDialog
        // installs its own layout when it is first shown, which would otherwise overwrite
        // protocolView.
        final AlertDialog protocolDialog = new AlertDialog.Builder(getActivity(), R.style.protocol_dialog_style).create();
        protocolDialog.show();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View protocolView = inflater.inflate(R.layout.wifipay_view_protocol, null);
        ListView listView = (ListView) protocolView.findViewById(R.id.lv_user_protocol);

        // A single-entry list, declared final so the click listener can read it.
        final ArrayList<SPBankProtocolBO> items = new ArrayList<SPBankProtocolBO>();
        SPBankProtocolBO instItem = new SPBankProtocolBO();

        // The protocol page depends on the host app variant
        if (PackageChecker.isPrimaryHostApp()) {
            instItem.setUrl("https://docs.example/protocol/user-agreement.html");
        } else {
            instItem.setUrl("https://static.example/protocol/institution.html");
        }
        instItem.setTitle(StringConfig.getInstance().getString("wifipay_protocol_user_title"));
        items.add(instItem);
        BankProtocolAdapter adapter = new BankProtocolAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoTrackHelper.trackItemClick(parent, view, position);
                // A null entry is ignored, and the dialog stays open.
                if (items.get(position) == null) {
                    return;
                }
                String url = items.get(position).getUrl();
                // An empty URL does nothing. Only a successful launch path also dismisses the
                // dialog.
                if (!TextUtils.isEmpty(url)) {
                    BrowserLauncher.openBrowser(getActivity(), url);
                    protocolDialog.dismiss();
                }
            }
        });
        protocolDialog.getWindow().setContentView(protocolView);
    }

    private void loadRealNameHint() {
        QueryInfosRequest request = new QueryInfosRequest();
        request.addParam("isNeedPaymentTool", "N");
        request.buildNetCall().enqueue(new GenericNetCallback<SPHomeCztInfoResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp response, Object o) {
                clearDialogs();
                // The user may have left the screen before the answer came.
                if (getActivity() == null) {
                    return;
                }
                // Only a masked form of the server's real name appears, formatted into the hint
                // resource through maskAllButLast.
                String hintText = getResources().getString(R.string.wifipay_hint_card_realname, WalletUtils.maskAllButLast(response.resultObject.trueName));
                nameInput.setHint(hintText);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object o) {
                clearDialogs();
                return false;
            }
        });
    }

}
