/*
 * Collects the cardholder name, ID number and phone number for a card whose BIN lookup has already
 * run, then sends a pre-sign request and, if it succeeds, opens SMS verification. onCreate reads
 * the fragment arguments into fields, and onViewCreated binds the views and the in-app keyboard.
 * setupViews then decides which inputs are shown, prefilled or required, based on the bind scene
 * and on whether a real name and ID number were passed in. Pressing next runs tracking,
 * requestPreSign, validateInputs, the network call and handleResult in that order. readArguments
 * must run before setupViews, because setupViews dereferences bindCardParam and cardBinResp;
 * onHiddenChanged repeats both calls when the fragment is shown again.
 */
package com.velvilor.wallet.bindcard.newcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.core.util.StringMasker;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bindcard.activity.SPSMSValidatorActivity;
import com.velvilor.wallet.bindcard.adapter.BankProtocolAdapter;
import com.velvilor.wallet.bindcard.bean.BindCardPreSignResp;
import com.velvilor.wallet.bindcard.bean.SPBankProtocolBO;
import com.velvilor.wallet.bindcard.request.PreSignRequest;
import com.velvilor.wallet.bindcard.respone.SPBindCardCheckBinResp;
import com.velvilor.wallet.bindcard.utils.BindCardTracker;
import com.velvilor.wallet.bindcard.utils.IdCardUtils;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.helper.PackageChecker;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.StringConfig;
import com.velvilor.wallet.bizbase.response.SPHomeConfigResp;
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

import java.util.ArrayList;

public class NewCardFragment extends BaseFragment implements View.OnClickListener,
        SPEditTextView.OnTextChangedListener {
    private SPTwoTextView cardInfoView;
    private SPEditTextView ownNameEdit;
    private SPEditTextView ownIdEdit;
    private SPEditTextView phoneEdit;
    private TextView promptText;
    private Button nextButton;
    private TextView bottomNoteText;
    /**
     * Card number from the "bank_number" argument; it is sent as cardNo and passed on to the host
     * activity and the SMS screen.
     */
    private String bankNumber;
    /**
     * ID number passed in as "cerNumber". Outside the forget_password scene, a non-empty value
     * prefills the ID field and hides it.
     */
    private String cerNumber;
    /**
     * Real name passed in as "trueName". When it is empty, the user must type a name and the
     * bottom note switches to the only-self text.
     */
    private String trueName;
    /**
     * BIN lookup result, which supplies the bank name, bank code and card type; a card type of
     * "CR" is treated as a credit card.
     */
    private SPBindCardCheckBinResp cardBinResp;
    private SPTwoTextView identityCardView;
    /**
     * Its visibility decides whether validateInputs checks the ID number at all.
     */
    private LinearLayout identityCardNoteLayout;
    private View nameNoteView;
    private View phoneNoteView;
    private SPVirtualKeyboardView virtualKeyboard;
    private KeyboardLayoutHelper keyboardHelper;
    private View bottomSpaceView;
    private View realNameNoteLayout;
    private SPCheckBox protocolCheckBox;
    /**
     * Protocol entries shown by showProtocolDialog. That method replaces the list with a single
     * default entry when it is null or empty.
     */
    private ArrayList<SPBankProtocolBO> protocolList;
    /**
     * Carries the bind scene, merchant id and optional user info; the scene strings
     * "forget_password" and "set_password" change setup and note text.
     */
    private SPBindCardParam bindCardParam;
    private ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets FLAG_SECURE on the host activity's window before the fragment is created, so the
        // entered identity and card data stay out of screenshots and recent-apps previews.
        getBaseActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        // Fills the fields before any view exists, since setupViews reads them on the first pass.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(R.layout.wifipay_fragment_new_card_detail);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardInfoView = (SPTwoTextView) view.findViewById(R.id.wifipay_bindcard_card_info);
        ownIdEdit = (SPEditTextView) view.findViewById(R.id.wifipay_bindcard_card_own_id);
        identityCardView = (SPTwoTextView) view.findViewById(R.id.wifipay_bindcard_identity_card);
        identityCardNoteLayout = (LinearLayout) view.findViewById(R.id.wifipay_bindcard_identity_card_note);
        ownNameEdit = (SPEditTextView) view.findViewById(R.id.wifipay_bindcard_card_own_name);
        phoneEdit = (SPEditTextView) view.findViewById(R.id.wifipay_bindcard_card_own_phone);
        promptText = (TextView) view.findViewById(R.id.wifipay_pp_prompt_text);
        nextButton = (Button) view.findViewById(R.id.wifipay_bindcard_btn_next);
        promptText.setText(StringConfig.getInstance().getString("wifipay_pay_prompt"));
        ButtonThemer.applyButtonTheme(nextButton);
        ButtonThemer.applyTextColor(nextButton);
        bottomNoteText = (TextView) view.findViewById(R.id.wifipay_bankcard_bottom_note);

        nameNoteView = view.findViewById(R.id.wifipay_bindcard_name_note);
        phoneNoteView = view.findViewById(R.id.wifipay_bindcard_phone_note);
        realNameNoteLayout = view.findViewById(R.id.wifipay_bindcard_rlname_note);
        protocolCheckBox = (SPCheckBox) view.findViewById(R.id.wifipay_agree_protocol);
        virtualKeyboard = (SPVirtualKeyboardView) view.findViewById(R.id.wifipay_bottom_virtual_keyboard);
        bottomSpaceView = view.findViewById(R.id.wifipay_transfer_bottom_space);
        scrollView = (ScrollView) view.findViewById(R.id.wifipay_new_card_detail_scroll_view);

        keyboardHelper = new KeyboardLayoutHelper(getBaseActivity());
        // Runs before setupViews, which reads getKeyboardHeight to size bottomSpaceView.
        keyboardHelper.resetKeyboardHeight();
        virtualKeyboard.setEditTextHide(ownNameEdit.getEditText());
        virtualKeyboard.setEditTextHide(ownIdEdit.getEditText());
        virtualKeyboard.setNotUseSystemKeyBoard(phoneEdit.getEditText());
        // The phone field is bound to the in-app keyboard with the BANKCARD flag and marked not to
        // use the system keyboard.
        virtualKeyboard.bindEditText(phoneEdit.getEditText(), SPVirtualKeyBoardFlag.BANKCARD);
        nextButton.setOnClickListener(this);
        nameNoteView.setOnClickListener(this);
        phoneNoteView.setOnClickListener(this);
        setupViews();
    }

    private void setupViews() {
        // A new watcher ties the next button's state to the protocol checkbox and to each field
        // added below. Prefilled or hidden fields are deliberately not added, so they do not block
        // the button.
        final ButtonStateWatcher buttonStateHandler = new ButtonStateWatcher(nextButton);
        buttonStateHandler.setCheckBox(protocolCheckBox);
        identityCardView.setTextColor(getResources().getColor(R.color.wifipay_color_576b95));
        phoneEdit.getEditText().setTag("tel");
        // The phone field is registered in every scene; name and ID are registered only when the
        // user has to type them.
        buttonStateHandler.addField(phoneEdit.getEditText(), phoneNoteView);
        // The forget_password scene always asks for both name and ID. The name hint shows trueName
        // masked by maskAllButLast, and the ID field uses the ID layout of the in-app keyboard.
        if ("forget_password".equals(bindCardParam.getBindCardScene())) {
            realNameNoteLayout.setVisibility(View.VISIBLE);
            identityCardNoteLayout.setVisibility(View.GONE);
            ownIdEdit.setVisibility(View.VISIBLE);
            buttonStateHandler.addField(ownNameEdit.getEditText(), nameNoteView);
            buttonStateHandler.addField(ownIdEdit.getEditText());

            ownIdEdit.setHint(getResources().getString(R.string.wifipay_hint_credentials_number));
            ownNameEdit.setHint(getResources().getString(R.string.wifipay_hint_card_realname, WalletUtils.maskAllButLast(trueName)));
            ownNameEdit.requestFocus();
            ownNameEdit.setLineShow(false);
            keyboardHelper.setViewHeight(bottomSpaceView, 0);
            virtualKeyboard.setNotUseSystemKeyBoard(ownIdEdit.getEditText());
            virtualKeyboard.bindEditText(ownIdEdit.getEditText(), SPVirtualKeyBoardFlag.ID);
        } else {
            // With a known name, the name is prefilled and focus goes to the phone field. The
            // bottom space is set to the keyboard height to leave room for the in-app keyboard
            // that the phone field uses.
            if (!TextUtils.isEmpty(trueName)) {
                ownNameEdit.setText(trueName);
                realNameNoteLayout.setVisibility(View.GONE);
                phoneEdit.requestFocus();
                phoneEdit.setLineShow(false);
                keyboardHelper.setViewHeight(bottomSpaceView, keyboardHelper.getKeyboardHeight());
            } else {
                buttonStateHandler.addField(ownNameEdit.getEditText(), nameNoteView);
                realNameNoteLayout.setVisibility(View.VISIBLE);
                identityCardNoteLayout.setVisibility(View.GONE);
                ownNameEdit.setLineShow(false);
                ownNameEdit.requestFocus();
                keyboardHelper.setViewHeight(bottomSpaceView, 0);
                virtualKeyboard.setNotUseSystemKeyBoard(ownIdEdit.getEditText());
                virtualKeyboard.bindEditText(ownIdEdit.getEditText(), SPVirtualKeyBoardFlag.ID);
            }
            // A known ID number is prefilled and the field hidden, so it is never added to the
            // watcher.
            if (!TextUtils.isEmpty(cerNumber)) {
                ownIdEdit.setText(cerNumber);
                ownIdEdit.setVisibility(View.GONE);
            } else {
                ownIdEdit.setVisibility(View.VISIBLE);
                buttonStateHandler.addField(ownIdEdit.getEditText());
            }
        }
        // For credit cards the bottom space is reset to 0, overriding the height set in the
        // known-name branch above.
        if (isCreditCard()) {
            phoneEdit.setLineShow(true);
            ownNameEdit.setLineShow(true);
            keyboardHelper.setViewHeight(bottomSpaceView, 0);
        }
        refreshNoteText();
        nextButton.setOnClickListener(this);
        promptText.setOnClickListener(this);
        // Builds the card label as the bank name, a space and the credit or debit string, for
        // example "<bank> " followed by the debit-card text.
        StringBuffer sb = new StringBuffer();
        sb.append(cardBinResp.resultObject.bankName);
        if (isCreditCard()) {
            sb.append(" ");
            sb.append(getString(R.string.wifipay_credit_card));
        } else {
            sb.append(" ");
            sb.append(getString(R.string.wifipay_debit_card));
        }
        cardInfoView.setText(sb.toString());
        keyboardHelper.bindKeyboardWithPanel(virtualKeyboard, scrollView, keyboardHelper.getKeyboardHeight(), bottomSpaceView);
        SPHomeConfigResp homeConfigResp = HomeConfigCache.getInstance().getHomeConfig();
        // The checkbox is preset only when the cached home config exists. A signProtocolCheck of
        // "1" checks it, and any other value, including null, unchecks it.
        if (homeConfigResp != null && homeConfigResp.resultObject != null) {
            String signType = homeConfigResp.resultObject.signProtocolCheck;
            if (!TextUtils.isEmpty(signType) && "1".equals(signType)) {
                protocolCheckBox.setCheckStatus(true);
            } else {
                protocolCheckBox.setCheckStatus(false);
            }
        }

        // User info from the bind parameters overwrites the name and ID text set by the branches
        // above and moves focus back to the phone field.
        if (bindCardParam.getUserInfo() != null) {
            ownIdEdit.setText(bindCardParam.getUserInfo().getIdcard());
            ownNameEdit.setText(bindCardParam.getUserInfo().getName());
            phoneEdit.requestFocus();
        }

        String title = getBaseActivity().getString(R.string.wifipay_add_new_card);
        getBaseActivity().setTitleName(title);
        getBaseActivity().setTitleSettingVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void readArguments() {
        // getArguments() must be non-null here. Missing keys leave the matching field null, which
        // later fails on cardBinResp or bindCardParam dereferences.
        protocolList = (ArrayList<SPBankProtocolBO>) getArguments().getSerializable("user_protocol");
        trueName = getArguments().getString("trueName");
        bankNumber = getArguments().getString("bank_number");
        cardBinResp = (SPBindCardCheckBinResp) getArguments().getSerializable("cardbin");
        cerNumber = getArguments().getString("cerNumber");
        bindCardParam = (SPBindCardParam) getArguments().get("bindcardParams");
    }

    private boolean isCreditCard() {
        // The comparison ignores case and returns false for a null cardType, so anything other
        // than "CR" is treated as debit.
        return "CR".equalsIgnoreCase(cardBinResp.resultObject.cardType);
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_bindcard_btn_next) {
            // The tracking key joins the app id, bind scene, a fixed literal and the merchant id;
            // the same key is built again in the pre-sign callbacks.
            BindCardTracker.trackNextStep2(getBaseActivity(), getActivity().getClass().getSimpleName(), BindCardTracker.joinKeys(AppInfo.getAppId(), bindCardParam.getBindCardScene(), "5.0.3", bindCardParam.getMerchantId()));
            requestPreSign();
        } else if (v.getId() == R.id.wifipay_pp_prompt_text) {
            showProtocolDialog();
        } else if (v.getId() == R.id.wifipay_bindcard_name_note) {
            showDialog(ResourceUtils.getString(R.string.wifipay_cardholders_that), ResourceUtils.getString(R.string.wifipay_band_card_note), ResourceUtils.getString(R.string.wifipay_alert_btn_i_know), null, null, null);
        } else if (v.getId() == R.id.wifipay_bindcard_phone_note) {
            // The phone note uses an inflated custom layout as the dialog body, whereas the name
            // note passes plain strings.
            View root = LayoutInflater.from(getBaseActivity()).inflate(R.layout.wifipay_mobile_phone_description, null);
            showDialog(ResourceUtils.getString(R.string.wifipay_phone_numble_that), ResourceUtils.getString(R.string.wifipay_alert_btn_i_know), null, root);
        }
    }

    private void requestPreSign() {
        dismissDialog(); // the loading dialog
        // validateInputs returns true when it has found and displayed an error, so the request is
        // built only when it returns false.
        if (!validateInputs()) {
            PreSignRequest request = new PreSignRequest();
            request.addParam("bankCode", cardBinResp.resultObject.bankCode);
            request.addParam("cardNo", bankNumber);
            request.addParam("cardType", cardBinResp.resultObject.cardType);
            // Spaces are stripped from the typed name. The ID and mobile values are sent exactly
            // as typed.
            request.addParam("trueName", ownNameEdit.getText().replaceAll(" ", ""));
            request.addParam("certNo", ownIdEdit.getText());
            request.addParam("mobile", phoneEdit.getText());
            // The call is asynchronous, and its callbacks route both outcomes through handleResult
            // before recording the result code and message.
            request.buildNetCall().enqueue(new GenericNetCallback<BindCardPreSignResp>() {

                @Override
                public void onStart(Object o) {
                    super.onStart(o);
                    BindCardTracker.trackPresign(getBaseActivity(), getBaseActivity().getClass().getSimpleName(), BindCardTracker.joinKeys(AppInfo.getAppId(), bindCardParam.getBindCardScene(), "5.0.3", bindCardParam.getMerchantId()));
                }

                @Override
                public void onSuccess(@NonNull BindCardPreSignResp response, Object extra) {
                    onPreSignSuccess(response, extra);
                }

                public void onPreSignSuccess(@NonNull BindCardPreSignResp response, Object extra) {
                    handleResult(response);
                    BindCardTracker.trackPresignResult(getBaseActivity(), getBaseActivity().getClass().getSimpleName(), response.resultCode, response.resultMessage, BindCardTracker.joinKeys(AppInfo.getAppId(), bindCardParam.getBindCardScene(), "5.0.3", bindCardParam.getMerchantId()));
                }

                @Override
                public boolean handleError(@NonNull ErrorInfo errorInfo, Object extra) {
                    // Errors are shown to the user as a toast via handleResult, and the call then
                    // reports the error code and message to tracking.
                    handleResult(errorInfo);
                    BindCardTracker.trackPresignResult(getBaseActivity(), getBaseActivity().getClass().getSimpleName(), errorInfo.getCode(), errorInfo.getMessage(), BindCardTracker.joinKeys(AppInfo.getAppId(), bindCardParam.getBindCardScene(), "5.0.3", bindCardParam.getMerchantId()));
                    return true;
                }
            });
        }
    }

    /**
     * Pending dialogs are cleared first on every path. A null input or an object of another type
     * stops after that.
     */
    private void handleResult(Object obj) {
        clearDialogs();
        if (obj != null) {
            if (obj instanceof BindCardPreSignResp) {
                BindCardPreSignResp preSignResp = (BindCardPreSignResp) obj;
                // This cast requires the host activity to be SPBindCardActivity; any other host
                // throws ClassCastException. The bank details are stored on the activity before
                // the SMS screen is started.
                SPBindCardActivity bindCardActivity = (SPBindCardActivity) getBaseActivity();
                bindCardActivity.setBankName(cardBinResp.resultObject.bankName);
                bindCardActivity.setBankNum(bankNumber);
                bindCardActivity.setCerNo(cerNumber);
                Intent intent = new Intent(getBaseActivity(), SPSMSValidatorActivity.class);
                // requestNo from the pre-sign response links the SMS step to this request. The
                // mobile number is trimmed, while trueName and cerNO come from the arguments.
                intent.putExtra("requestNo", preSignResp.resultObject.requestNo);
                intent.putExtra("mobile", phoneEdit.getText().trim());
                intent.putExtra("trueName", trueName);
                intent.putExtra("bank_code", cardBinResp.resultObject.bankCode);
                intent.putExtra("bank_num", bankNumber);
                intent.putExtra("cerNO", cerNumber);
                intent.putExtra("bank_name", cardBinResp.resultObject.bankName);
                intent.putExtra("bank_type", cardBinResp.resultObject.cardType);
                intent.putExtra("bindcardParams", bindCardParam);
                startActivity(intent);
            } else if (obj instanceof ErrorInfo) {
                ErrorInfo errorInfo = (ErrorInfo) obj;
                showToast(errorInfo.getMessage());
            }
        }
    }

    private boolean validateInputs() {
        boolean result = false;
        // The ID checks run only while the identity note layout is visible. setupViews hides that
        // layout in the forget_password scene and when no name was passed in.
        if (identityCardNoteLayout.getVisibility() == View.VISIBLE) {
            if (!StringMasker.isValidIdCard(ownIdEdit.getText())) {
                result = true;
                // After a format failure this fragment is registered as the ID field's text
                // listener.
                ownIdEdit.setTextChangedListener(this);
                bottomNoteText.setText(ResourceUtils.getString(R.string.wifipay_bankcard_id_card_error));
                bottomNoteText.setTextColor(getResources().getColor(R.color.wifipay_color_ff0101));
            }
            // The age check runs even after a format failure, and result stays true once set. For
            // example, an age of 15 shows the under-16 error, 81 shows the over-80 error, and 16
            // through 80 pass.
            int personAge = IdCardUtils.getAge(ownIdEdit.getText());
            if (personAge < 16) {
                result = true;
                bottomNoteText.setText(ResourceUtils.getString(R.string.wifipay_bankcard_id_card_age_16_error));
                bottomNoteText.setTextColor(getResources().getColor(R.color.wifipay_color_ff0101));
            } else if (personAge > 80) {
                result = true;
                bottomNoteText.setText(ResourceUtils.getString(R.string.wifipay_bankcard_id_card_age_80_error));
                bottomNoteText.setTextColor(getResources().getColor(R.color.wifipay_color_ff0101));
            } else {
                refreshNoteText();
            }
        } else {
            refreshNoteText();
        }
        // On failure, dialogs are cleared because requestPreSign has already dismissed the loading
        // dialog and no request will follow.
        if (result) {
            clearDialogs();
        }
        return result;
    }


    private void refreshNoteText() {
        // Picks the bottom note text. The set_password scene always gets the message note;
        // otherwise an empty trueName gives the only-self note and a known name gives the message
        // note. The text colour is reset to grey, which replaces the red error colour set by
        // validateInputs.
        String note = null;
        if ("set_password".equals(bindCardParam.getBindCardScene())) {
            note = ResourceUtils.getString(R.string.wifipay_bankcard_message_note);
        } else {
            if (TextUtils.isEmpty(trueName)) {
                note = ResourceUtils.getString(R.string.wifipay_bankcard_onlyself_note);
                bottomNoteText.setText(note);
            } else {
                note = ResourceUtils.getString(R.string.wifipay_bankcard_message_note);
            }
        }
        bottomNoteText.setText(note);
        bottomNoteText.setTextColor(getResources().getColor(R.color.wifipay_color_999999));
    }

    @Override
    public void onTextChanged2(SPEditTextView et, String regex) {

    }

    public void dismissKeyboard() {
        // Sends a null result tagged with the card-number fragment id before hiding the soft
        // keyboard.
        dispatchResult(R.id.wifipay_fragment_card_number, null);
        WalletUtils.hideKeyboard(getBaseActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the arguments are re-read and setupViews rebuilds the
        // watcher and resets field text, focus and notes.
        if (!hidden) {
            readArguments();
            setupViews();
        }
    }

    /**
     * 显示对话框
     */
    private void showProtocolDialog() {
        // The dialog is shown first, and at the end its window content is replaced with the
        // inflated protocol layout.
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity(), R.style.protocol_dialog_style).create();
        dialog.show();
        View subRoot = LayoutInflater.from(getActivity()).inflate(R.layout.wifipay_view_protocol, null);
        ListView lv_user_protocol = (ListView) subRoot.findViewById(R.id.lv_user_protocol);
        // A missing or empty list is replaced by one default entry, whose URL depends on
        // isPrimaryHostApp and whose title comes from StringConfig. The entry is stored in the
        // field, so later openings reuse it.
        if (protocolList == null || protocolList.size() <= 0) {
            protocolList = new ArrayList<>();
            SPBankProtocolBO bo = new SPBankProtocolBO();
            if (PackageChecker.isPrimaryHostApp()) {
                bo.setUrl("https://info.wallet.example/protocol/agreement_host.html");
            } else {
                bo.setUrl("https://static.wallet.example/static/inst.html");
            }
            bo.setTitle(StringConfig.getInstance().getString("wifipay_protocol_user_title"));
            protocolList.add(bo);
        }
        lv_user_protocol.setAdapter(new BankProtocolAdapter(getActivity(), protocolList));
        lv_user_protocol.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoTrackHelper.trackItemClick(parent, view, position);
                // The dialog closes only when the tapped entry has a non-empty URL that is opened
                // in the browser; otherwise the tap has no effect.
                if (protocolList.get(position) != null) {
                    String url = protocolList.get(position).getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        BrowserLauncher.openBrowser(getBaseActivity(), url);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.getWindow().setContentView(subRoot);
    }


}
