/*
 * Shows a bank-card photo decoded from a base64 argument and lets the user check and edit the
 * recognized card number before its card bin is verified with the server. Fragment arguments are
 * read when the view is created and again each time the fragment is shown. The number is split on
 * spaces into groups, and each group becomes an editable field in one container. Confirming joins
 * the groups, checks the length, sends a card-bin request and logs a tracking event. A successful
 * response either shows an unsupported-card toast or passes a Bundle to the identity-check
 * fragment; errors go to handleBindError, which can offer a link taken from the error message.
 */
package com.velvilor.wallet.bindcard.newcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.Base64Util;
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
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.framework.widget.AlertDialog2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen for reviewing an OCR card result; cardNumInputs and cardNumBuffer carry the edited number
 * from the views to the confirm handler and on to the bin response.
 */
public class UploadRecognitionFragment extends BaseFragment implements View.OnClickListener {

    private ImageView frontImage;
    private SPBindCardParam bindCardParam;
    private String bindCardType;
    private String bankCardNum;
    private LinearLayout cardNumContainer;
    private Button confirmButton;
    /**
     * Rebuilt on every addCardNumberViews call, in on-screen group order; joinCardNumber reads it
     * in that order.
     */
    private ArrayList<EditText> cardNumInputs;
    /**
     * Set on each confirm tap and read again in onCardBinChecked, so the bank_number passed on is
     * the value from the latest tap.
     */
    private StringBuffer cardNumBuffer;
    private String trueName;
    private String certNo;
    private String bindCardSource;
    /**
     * Base64 text of the card image, decoded by decodeImage.
     */
    private String imgSource;
    private boolean fromH5;
    private String h5CallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets FLAG_SECURE on the host window, so this screen, which shows the card photo
        // and number, is blocked from screenshots and screen recording.
        getBaseActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(R.layout.wifipay_activity_upload_recognition);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here, and bindcardParams must hold an SPBindCardParam,
        // because checkCardBin and startBindCard dereference bindCardParam.
        bindCardType = getArguments().getString("bindCardType");
        bindCardSource = getArguments().getString("mBindCardSource");
        bindCardParam = (SPBindCardParam) getArguments().getSerializable("bindcardParams");
        certNo = getArguments().getString("certNo");
        trueName = getArguments().getString("trueName");
        fromH5 = getArguments().getBoolean("isFromH5");
        h5CallBack = getArguments().getString("h5CallBack");
        imgSource = getArguments().getString("imgSource");
        bankCardNum = getArguments().getString("bankCardNum");
        confirmButton = (Button) view.findViewById(R.id.wifipay_confirm_btn_next);
        ButtonThemer.applyButtonTheme(confirmButton);
        ButtonThemer.applyTextColor(confirmButton);
        cardNumContainer = (LinearLayout) view.findViewById(R.id.ll_cardNum_container);
        frontImage = (ImageView) view.findViewById(R.id.wifipay_show_photo_front);
        confirmButton.setOnClickListener(this);
        certNo = getArguments().getString("certNo");
        trueName = getArguments().getString("trueName");
        fromH5 = getArguments().getBoolean("isFromH5");
        h5CallBack = getArguments().getString("h5CallBack");
        imgSource = getArguments().getString("imgSource");
        bankCardNum = getArguments().getString("bankCardNum");
        Logger2.log("DEPOSIT_TAG", "UploadAndRecognitionFragment oncreate");
        // decodeImage can return null, in which case the ImageView keeps whatever its layout sets.
        Bitmap bitmap = decodeImage(imgSource);
        if (bitmap != null) {
            frontImage.setImageBitmap(bitmap);
        }
        // Example: "6222 0212 3456 7890 12" splits into five groups, and the two-character tail is
        // merged, giving four fields: 6222, 0212, 3456, 789012.
        ArrayList<String> strings = splitCardNumber(bankCardNum);
        //剪切卡号字符串，显示在界面上，以便修改卡号
        addCardNumberViews(strings, cardNumContainer);
        String string = getBaseActivity().getString(R.string.wifipay_confirm);
        getBaseActivity().setTitleName(string);
        getBaseActivity().setTitleSettingVisibility(View.GONE);
    }

    /**
     * When shown again, this repeats the onViewCreated setup from the current arguments. When
     * hidden, it empties the container, because addCardNumberViews only appends views and would
     * otherwise add a second set of fields.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            certNo = getArguments().getString("certNo");
            trueName = getArguments().getString("trueName");
            fromH5 = getArguments().getBoolean("isFromH5");
            h5CallBack = getArguments().getString("h5CallBack");
            imgSource = getArguments().getString("imgSource");
            bankCardNum = getArguments().getString("bankCardNum");
            Logger2.log("DEPOSIT_TAG", "UploadAndRecognitionFragment oncreate");
            Bitmap bitmap = decodeImage(imgSource);
            if (bitmap != null) {
                frontImage.setImageBitmap(bitmap);
            }
            ArrayList<String> strings = splitCardNumber(bankCardNum);
            //剪切卡号字符串，显示在界面上，以便修改卡号
            addCardNumberViews(strings, cardNumContainer);
            String string = getBaseActivity().getString(R.string.wifipay_confirm);
            getBaseActivity().setTitleName(string);
            getBaseActivity().setTitleSettingVisibility(View.GONE);
        } else {
            cardNumContainer.removeAllViews();
        }
    }

    /**
     * 按空格剪切卡号字符串，显示在界面上，以便修改卡号
     *
     * @param bankCardNum 银行卡号字符串
     */
    private ArrayList<String> splitCardNumber(String bankCardNum) {
        // Returns null for a null or empty number. A string of only spaces also gives null,
        // because split drops trailing empty strings and returns a zero-length array. Double
        // spaces inside the number produce empty groups, which become blank fields.
        ArrayList<String> cardNumList = null;
        if (!TextUtils.isEmpty(bankCardNum)) {
            String[] arrays = bankCardNum.split(" ");
            if (arrays.length > 0) {
                cardNumList = new ArrayList<>();
                Collections.addAll(cardNumList, arrays);
            }
        }
        // Only lists with two or more groups are merged; a single group is returned unchanged even
        // if it is one or two characters long.
        if (cardNumList != null && cardNumList.size() > 1) {
            // 最后一组不超过两位时，并入前一组
            String last = cardNumList.get(cardNumList.size() - 1);
            if (last.length() <= 2) {
                // 去掉最后一组
                cardNumList.remove(cardNumList.size() - 1);
                // 将末尾的字符串拼接到前一组
                cardNumList.set(cardNumList.size() - 1, cardNumList.get(cardNumList.size() - 1) + last);
            }
        }
        return cardNumList;
    }

    /**
     * 在卡号界面上添加卡号分组输入框
     *
     * @param strings       分组后的卡号字符串
     * @param cardNumLayout 卡号布局
     */
    private void addCardNumberViews(ArrayList<String> strings, LinearLayout cardNumLayout) {
        // A fresh list is made each call, but old views in cardNumLayout are not removed here;
        // callers clear the container first when needed.
        cardNumInputs = new ArrayList<>();
        // With no groups, one empty numeric field fills the row so the user can type the whole
        // number, and no divider is added.
        if (strings == null) {
            final EditText editText = new EditText(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER;
            editText.setTextColor(getResources().getColor(R.color.wifipay_list_primary_text_color_normal));
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable to remove the underline background.
            if (Build.VERSION.SDK_INT >= 16) {
                editText.setBackground(null);
            } else {
                editText.setBackgroundDrawable(null);
            }
            editText.setGravity(Gravity.CENTER);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setMaxLines(1);
            editText.getPaint().setFakeBoldText(true);
            cardNumLayout.addView(editText, layoutParams);
            cardNumInputs.add(editText);
        } else {
            // Each group adds a weight-1 field followed by a divider, so a divider also follows
            // the last group.
            for (int i = 0; i < strings.size(); i++) {
                final EditText editText = new EditText(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                layoutParams.gravity = Gravity.CENTER;
                if (!TextUtils.isEmpty(strings.get(i).toString())) {
                    editText.setText(strings.get(i).toString());
                }
                editText.setTextColor(getResources().getColor(R.color.wifipay_list_primary_text_color_normal));
                if (Build.VERSION.SDK_INT >= 16) {
                    editText.setBackground(null);
                } else {
                    editText.setBackgroundDrawable(null);
                }
                editText.setGravity(Gravity.CENTER);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setMaxLines(1);
                editText.getPaint().setFakeBoldText(true);
                TextView view = new TextView(getActivity());
                LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Overrides MATCH_PARENT so the divider is one pixel wide but still full height.
                barLayoutParams.width = 1;
                view.setBackgroundColor(getResources().getColor(R.color.wifipay_line_dbdbdb));
                cardNumLayout.addView(editText, layoutParams);
                cardNumLayout.addView(view, barLayoutParams);
                cardNumInputs.add(editText);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before the id check, so every click reaching this listener is
        // recorded.
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_confirm_btn_next) {
            cardNumBuffer = joinCardNumber(cardNumInputs);
            // Length is measured after joining and trimming and must be 14 to 19 characters
            // inclusive. For example, 13 characters shows the too-short toast, 20 shows the
            // too-long toast, and 16 passes. A null buffer means there were no input fields.
            if (cardNumBuffer == null || cardNumBuffer.toString().trim().length() < 14) {
                Toast.makeText(getBaseActivity(), R.string.wifipay_cardnumber_toshort, Toast.LENGTH_LONG).show();
                return;
            } else if ((cardNumBuffer != null && cardNumBuffer.toString().trim().length() > 19)) {
                Toast.makeText(getBaseActivity(), ResourceUtils.getString(R.string.wifipay_cardnumber_tolong), Toast.LENGTH_LONG).show();
                return;
            }
            // startBindCard only logs a tracking event and does not use the bin result; navigation
            // happens later in onCardBinChecked.
            checkCardBin(cardNumBuffer.toString().trim());
            startBindCard();

        }
    }

    private void startBindCard() {
        // Keys joined are the app id, the bind scene, a fixed string and the merchant id, all
        // taken from bindCardParam, which must be non-null.
        BindCardTracker.trackOcrNextStep1(getBaseActivity(), getActivity().getClass().getSimpleName(),
                BindCardTracker.joinKeys(AppInfo.getAppId(), bindCardParam.getBindCardScene(), "5.0.3", bindCardParam.getMerchantId()));
    }

    /**
     * 将界面上的卡号串拼接成银行卡号字符串
     */
    private StringBuffer joinCardNumber(ArrayList<EditText> cardNumInputs) {
        // Concatenates each field's trimmed text in order with no separator, so 6222, 0212, 3456,
        // 789012 becomes the 18-character "622202123456789012". Spaces inside a field are kept.
        // Returns null for a null or empty list.
        if (cardNumInputs != null && cardNumInputs.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < cardNumInputs.size(); i++) {
                sb.append(cardNumInputs.get(i).getText().toString().trim());
            }
            return sb;
        } else {
            return null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void checkCardBin(String cardNo) {
        dismissDialog(); // the loading dialog
        // Sends the joined number with the bizCode from bindCardParam. Success goes to
        // onCardBinChecked. Error codes in the login-expired set return false without any local
        // handling. All other errors go to handleBindError and return true, whatever
        // handleBindError itself returns.
        CheckCardBinRequest checkCardBinRequest = new CheckCardBinRequest();
        checkCardBinRequest.addParam("cardNo", cardNo);
        checkCardBinRequest.addParam("bizCode", bindCardParam.getBizCode());
        checkCardBinRequest.buildNetCall().execute(new GenericNetCallback<SPBindCardCheckBinResp>() {
            @Override
            public void onSuccess(@NonNull SPBindCardCheckBinResp result, Object tag) {
                onCardBinChecked(result);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object tag) {
                if (NetResponseCodes.getLoginExpiredCodes().contains(error.getCode())) {
                    return false;
                }

                handleBindError(error);

                return true;
            }
        });
    }

    public void onCardBinChecked(SPBindCardCheckBinResp result) {
        // Dialogs are cleared first, so a null result just dismisses them and does nothing else.
        clearDialogs();

        if (result != null) {
            // For new_bindcard_type, a card type of "CR" is rejected whatever the source.
            // Otherwise only a minimal Bundle with the action and protocols goes to identity
            // check.
            if (TextUtils.equals(bindCardType, "new_bindcard_type")) {
                if (result.resultObject != null && "CR".equals(result.resultObject.cardType)) {
                    showToast(getResources().getString(R.string.wifipay_bindcard_un_support));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bindcard_action", bindCardType);
                    bundle.putString("ocr_bindcard", "ocr");
                    if (result.resultObject != null) {
                        bundle.putSerializable("user_protocol", (Serializable) result.resultObject.bankProtocols);
                    }
                    dispatchResult(R.id.wifipay_fragment_identity_check, bundle);
                }
            } else {
                // Outside new_bindcard_type, "CR" is rejected only when bindCardSource matches the
                // deposit, transfer or withdraw cashier type. Any other source proceeds.
                if (result.resultObject != null && "CR".equals(result.resultObject.cardType) && (SPCashierType.DEPOSIT.getType().equals(bindCardSource)
                        || SPCashierType.TRANSFER.getType().equals(bindCardSource)
                        || SPCashierType.WITHDRAW.getType().equals(bindCardSource))) {

                    showToast(getResources().getString(R.string.wifipay_bindcard_un_support));
                } else {


                    // Starts from a copy of all incoming arguments, so keys such as imgSource
                    // travel on, and the puts below overwrite same-named keys like trueName and
                    // certNo.
                    Bundle bundle = new Bundle(getArguments());
                    bundle.putString("bank_number", cardNumBuffer.toString().trim());
                    bundle.putString("trueName", trueName);
                    bundle.putString("certNo", certNo);
                    bundle.putString("bindcardsource", bindCardSource);
                    // Stored as null when the response has no resultObject.
                    bundle.putString("cardNeedSms", result.resultObject != null ? result.resultObject.needSendSms : null);
                    bundle.putSerializable("cardbin", result);
                    bundle.putString("ocr_bindcard", "ocr");
                    if (result != null && result.resultObject != null) {
                        bundle.putSerializable("user_protocol", (Serializable) result.resultObject.bankProtocols);
                    }

                    dispatchResult(R.id.wifipay_fragment_identity_check, bundle);
                }

            }
        }


    }

    public boolean handleBindError(Object error) {
        // Dialogs are cleared before any error is shown, so a loading dialog never stays over the
        // message.
        clearDialogs();
        if (error != null && error instanceof ErrorInfo) {
            final ErrorInfo errorInfo = (ErrorInfo) error;
            // Only these two codes return true. Their message may have the form "text|link", split
            // at the first "|". For example, "a|b|c" gives the message "a" and the url "b|c". A
            // message without "|" is shown plainly.
            if (SPResponseCode.CARDNO_ERROR.getCode().equals(errorInfo.getCode()) || SPResponseCode.NOT_SUPPORT_BIND_HPS.getCode().equals(errorInfo.getCode())) {
                String simpleMessage = errorInfo.getMessage();
                if (simpleMessage.contains("|")) {
                    final String url = simpleMessage.substring(simpleMessage.indexOf("|") + 1, simpleMessage.length());
                    final String message = simpleMessage.substring(0, simpleMessage.indexOf("|"));
                    showResolveDialog(message, url);
                } else {
                    getBaseActivity().showErrorMessage(simpleMessage);
                }
                return true;

            } else {
                // Any other ErrorInfo has its message shown and returns false; a non-ErrorInfo
                // argument shows nothing and returns false.
                getBaseActivity().showErrorMessage(errorInfo.getMessage());
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 显示无法受理提示弹框
     *
     * @param message 提示信息
     * @param url     链接
     */
    private void showResolveDialog(String message, final String url) {
        // No title is set. The first button label is paired with a NegativeListener that opens
        // url, and the second label gets no listener.
        showDialog(null, message,
                ResourceUtils.getString(R.string.wifipay_alert_btn_resolvent),
                new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        openUrl(url);
                    }
                },
                ResourceUtils.getString(R.string.wifipay_alert_btn_i_know), null);
    }

    private void openUrl(String url) {
        BrowserLauncher.openBrowser(getBaseActivity(), url);
    }

    //解析base64编码图片成bitmap
    private Bitmap decodeImage(String imgString) {
        // Returns null for null input, for an empty decoded byte array, or when BitmapFactory
        // cannot decode the bytes, since decodeByteArray returns null for unrecognized image data.
        Bitmap bitmap = null;
        if (imgString != null) {
            byte[] bitmapArray;
            bitmapArray = Base64Util.decode(imgString);
            if (bitmapArray.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            }
        }
        return bitmap;
    }

    public void backToCardNumber() {
        // Unlike the identity-check dispatches, this passes no Bundle. The keyboard is hidden
        // afterwards so it does not stay open over the card-number screen.
        dispatchResult(R.id.wifipay_fragment_card_number, null);
        WalletUtils.hideKeyboard(getBaseActivity());
    }

}
