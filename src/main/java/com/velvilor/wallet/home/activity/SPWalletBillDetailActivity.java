/*
 * Shows the details of one bill: the amount at the top and a list of label and value rows built
 * from the bill's fields. For PQR_CODE bills it also shows a CODE_128 barcode of the merchant
 * order number. onCreate sets the title and views, reads the bill from the "bill_detail" intent
 * extra when billSource is empty, and then bindData formats the amount and builds the rows. Row
 * labels are taken by index from the wifipay_bill_details_type string array, each builder uses
 * bizCode and direction to choose its rows, and createItem drops any row with empty content. The
 * helper area opens the online contact page in a browser.
 */
package com.velvilor.wallet.home.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.core.util.ResourceUtils;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.core.util.StringMasker;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.helper.PackageChecker;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.other.ServerUrlConfig;
import com.velvilor.wallet.bizbase.other.StringConfig;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.widget.SPRelativeLayout;
import com.velvilor.wallet.home.bean.SPReduceInfo;
import com.velvilor.wallet.home.bill.BillDetailAdapter;
import com.velvilor.wallet.home.code.source.BarcodeEncoder;
import com.velvilor.wallet.home.code.source.SPBarcodeFormat;
import com.velvilor.wallet.home.response.SPWalletDetailResp;
import com.velvilor.wallet.home.widget.SPScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPWalletBillDetailActivity extends BaseActivity {
    /**
     * Null when no bill was passed; then bindData shows no amount and buildDetailItems returns an
     * empty list.
     */
    private SPWalletDetailResp.ResultObjectBean.ListBean bill;
    private BillDetailAdapter detailAdapter;
    /**
     * When non-empty, onCreate skips reading the bill from the intent; this class never assigns
     * it.
     */
    protected String billSource;
    private String headerContent = "";

    protected TextView amountText, merchantOrderText;
    protected TextView titleText;
    protected SPScrollListView detailListView;
    private SPRelativeLayout helperLayout;
    private ImageView iconView, merchantOrderImage;
    private RelativeLayout merchantOrderLayout;

    protected void initTitle() {
        this.setTitleName(ResourceUtils.getString(R.string.wifipay_bill_detail_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set before setupViews calls setContentView.
        initTitle();
        setupViews();

        if (TextUtils.isEmpty(billSource)) {
            loadBillFromIntent();
        }
        // bindData must follow setupViews, since it writes into amountText, the detail list and
        // the merchant order views.
        bindData();
    }

    private void setupViews() {
        setContentView(R.layout.wifipay_home_bill_details);
        amountText = (TextView) findViewById(R.id.wifipay_bill_trade_amount);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        merchantOrderText = (TextView) findViewById(R.id.wifipay_merchant_order_text);
        titleText = (TextView) findViewById(R.id.wifipay_bill_details_title);
        detailListView = (SPScrollListView) findViewById(R.id.wifipay_bill_trade_details);
        helperLayout = (SPRelativeLayout) findViewById(R.id.wifipay_bill_details_helper);
        merchantOrderImage = (ImageView) findViewById(R.id.wifipay_merchant_order_img);
        merchantOrderLayout = (RelativeLayout) findViewById(R.id.wifipay_merchant_order_rl);

        titleText.setText(StringConfig.getInstance().getString("wifipay_bill_detail_pay_bill_detail"));
        helperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AutoTrackHelper.trackViewClick(arg0);
                callOnlineContact();
            }
        });

        // When EnvConfig.isOtherEnabled() is true, the helper area and the header view are hidden;
        // otherwise only the primary host app hides the icon.
        if (EnvConfig.isOtherEnabled()) {
            helperLayout.setVisibility(View.GONE);
            View content = findViewById(R.id.wifipay_bill_details_header);
            ((ViewGroup) content).setVisibility(View.GONE);
        } else {
            if (PackageChecker.isPrimaryHostApp()) {
                iconView.setVisibility(View.GONE);
            }
        }
    }


    private void callOnlineContact() {
        // The contact page URL is looked up by the "OnlineContact" key and opened with
        // BrowserLauncher.
        String url = ServerUrlConfig.getInstance().getUrl("OnlineContact");
        BrowserLauncher.openBrowser(this, url);
    }

    private void loadBillFromIntent() {
        headerContent = getString(R.string.wifipay_home_header_content_remain);
        bill = (SPWalletDetailResp.ResultObjectBean.ListBean) getIntent().getSerializableExtra("bill_detail");
    }

    protected void bindData() {
        // The amount is shown only for a bill that has a status.
        if (bill != null && bill.status != null) {
            amountText.setText(this.formatAmount(bill));
        }
        setupDetailList();
    }

    private void setupDetailList() {
        List<Map<String, Object>> list = buildDetailItems();
        // The adapter gets the rows, the completed flag and the activity link text, which is empty
        // when the bill has no link.
        detailAdapter = new BillDetailAdapter(list, isStatusCompleted(), this, getBillActivityInfo());
        detailListView.setAdapter(detailAdapter);
    }

    /**
     * Returns activityInfo only for spm_wifi_payment bills whose ext set isOncentActivity to "Y"
     * and type to "link" (these fields are filled in by SPWalletBillActivity.parseBills). Every
     * other case returns an empty string.
     */
    private String getBillActivityInfo() {
        if (bill != null) {
            if ("spm_wifi_payment".equals(bill.bizCode)) {
                if ("Y".equals(bill.isOncentActivity) && "link".equals(bill.activityType)) {
                    return bill.activityInfo;
                }
            }
        }
        return "";
    }

    /**
     * True only for an all-digit status whose value is 3; for example, "3" and "03" both give
     * true, while "3a" gives false.
     */
    private boolean isStatusCompleted() {
        if (bill != null && bill.status != null) {
            String status = bill.status;
            return TextUtils.isDigitsOnly(status) && Integer.valueOf(status) == 3;
        }
        return false;
    }

    /**
     * Rows come in this order: reductions, party, business description, activity card, QR party,
     * status, trade time, transaction type, expense merchant order, order id, PQR merchant row and
     * memo. Labels go up to index 13 of the string array, so it needs at least 14 entries.
     */
    private List<Map<String, Object>> buildDetailItems() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        if (bill != null) {
            String[] stringArray = ResourceUtils.getStringArray(R.array.wifipay_bill_details_type);
            // With no label array, the result is an empty list and no rows are shown.
            if (stringArray == null) {
                list = new ArrayList<Map<String, Object>>();
            } else {
                addReduceItems(stringArray, list);
                addPartyItem(stringArray, list);
                addItem(list, createItem(stringArray[2], getBizDesc()));
                addCardItems(stringArray, list);
                addItem(list, createItem(stringArray[3], getQrParty()));
                addItem(list, createItem(stringArray[10], bill.statusDesc));
                addItem(list, createItem(stringArray[4], bill.tradeTime));
                addTransTypeItem(stringArray, list);
                addOrderItems(stringArray, list);
                addItem(list, createItem(stringArray[7], bill.orderId));
                // Besides adding its row, this branch shows the merchant order layout with a 400 x
                // 60 dp CODE_128 barcode of the number and the number as text. Any other bill
                // hides the layout, so this builder must run after setupViews.
                if ("PQR_CODE".equals(bill.bizCode) && !TextUtils.isEmpty(bill.merchantOrderNo)) {
                    addItem(list, createItem(stringArray[13], getResources().getString(R.string.wifipay_payment_qrcode_bill_merchant_text)));
                    merchantOrderLayout.setVisibility(View.VISIBLE);
                    Bitmap bitmap = BarcodeEncoder.encode(
                            bill.merchantOrderNo, SPBarcodeFormat.CODE_128,
                            ScreenUtils.dp2px(400F), ScreenUtils.dp2px(60F), null, false);
                    merchantOrderImage.setImageBitmap(bitmap);
                    merchantOrderText.setText(bill.merchantOrderNo);
                } else {
                    merchantOrderLayout.setVisibility(View.GONE);
                }
                addMemoItem(stringArray, list);
            }
        }
        return list;
    }

    /**
     * Server reduction entries take precedence; the goodsReductionAmount row with its fixed prefix
     * and ¥ sign is used only when reduceInfos is null or empty.
     */
    private void addReduceItems(String[] stringArray, List<Map<String, Object>> list) {
        if (bill != null) {
            if (bill.reduceInfos != null && bill.reduceInfos.size() > 0) {
                addReduceInfos(list, bill.reduceInfos); //交易详情展示数据
            } else if (!TextUtils.isEmpty(bill.goodsReductionAmount)) {
                addItem(list, createItem(stringArray[12], "随机立减¥ " + bill.goodsReductionAmount));
            }
        }
    }

    /**
     * Each reduction becomes its own row keyed by the reduction's own key rather than the
     * "bill_type" and "bill_content" keys from createItem. These rows are added even when the
     * value is empty.
     */
    private void addReduceInfos(List<Map<String, Object>> list, List<SPReduceInfo> reduceInfos) {
        if (bill != null && bill.reduceInfos != null) {
            for (int i = 0; i < reduceInfos.size(); i++) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put(reduceInfos.get(i).getKey(), reduceInfos.get(i).getValue());
                list.add(data);
            }
        }
    }

    /**
     * The memo row appears only for transfer and f2fpay bills; like the other builders it assumes
     * a non-null bill, which buildDetailItems checks first.
     */
    private void addMemoItem(String[] stringArray, List<Map<String, Object>> list) {
        if (("transfer".equals(bill.bizCode) || "f2fpay".equals(bill.bizCode))
                && !TextUtils.isEmpty(bill.memo)) {
            addItem(list, createItem(stringArray[8], bill.memo));
        }
    }

    /**
     * With a card number present, the number gets label 11 and the password follows in a row with
     * an empty label; with only a password, the password takes label 11.
     */
    private void addCardItems(String[] stringArray, List<Map<String, Object>> list) {
        if ("spm_wifi_payment".equals(bill.bizCode) && "Y".equals(bill.isOncentActivity)) {
            if (!TextUtils.isEmpty(bill.oncentCardNo)) {  //cardNo 活动卡卡号
                addItem(list, createItem(stringArray[11], bill.oncentCardNo));
                if (!TextUtils.isEmpty(bill.oncentPasswd)) {  //passwd 活动卡密码
                    addItem(list, createItem("", bill.oncentPasswd));
                }
            } else if (!TextUtils.isEmpty(bill.oncentPasswd)) {
                addItem(list, createItem(stringArray[11], bill.oncentPasswd));
            }
        }
    }

    private void addOrderItems(String[] stringArray, List<Map<String, Object>> list) {
        // The merchant order row at label 9 appears only for expense bills; PQR_CODE bills use the
        // barcode section instead.
        if ("expense".equals(bill.bizCode) && !TextUtils.isEmpty(bill.merchantOrderNo)) {
            addItem(list, createItem(stringArray[9], bill.merchantOrderNo));
        }
    }

    /**
     * For expense and spm_wifi_payment, direction must be a numeric string, since it goes through
     * Integer.valueOf. Transfer and f2fpay bills may also have an empty one.
     */
    private void addPartyItem(String[] stringArray, List<Map<String, Object>> list) {
        String party = "";
        String partyName = "";
        // The default label is index 0; an incoming transfer or f2fpay (direction 2) switches to
        // index 1, and an expense or spm_wifi_payment with direction 1 switches to index 3.
        String partyItem = stringArray[0];
        if ("transfer".equals(bill.bizCode) || "f2fpay".equals(bill.bizCode)) {
            if (!TextUtils.isEmpty(bill.direction) && Integer.valueOf(bill.direction) == 2) {
                partyItem = stringArray[1];
            }
            party = bill.party;
            partyName = bill.partyName;

            // A null party adds no party row at all; a bizCode outside both branches leaves party
            // empty, so createItem drops the row.
            if (party == null) return;

            // When the name is empty or equals the party, ignoring case, only the masked party is
            // shown, cut at "@" for an account like "abc@x" so that only "abc" is masked.
            if (party.equalsIgnoreCase(partyName) || TextUtils.isEmpty(partyName)) {
                if (!party.contains("@")) {
                    partyName = StringMasker.mask(party);
                } else {
                    partyName = StringMasker.mask(party.substring(0, party.indexOf("@")));
                }
            } else {
                // For transfers, a name that differs from the party is combined only for "@"
                // accounts; otherwise the unmasked name is shown as it is.
                if (party.contains("@")) {
                    if (partyName.length() > 1) {
                        // A name longer than one character loses its first character; for example,
                        // "Abcd" is shown as "(*bcd)" after the masked account.
                        partyName = partyName.substring(1);
                    }
                    partyName = StringMasker.mask(party.substring(0, party.indexOf("@"))) + " (*" + partyName + ")";
                }
            }
            party = partyName;
        } else if ("expense".equals(bill.bizCode) || "spm_wifi_payment".equals(bill.bizCode)) {
            if (Integer.valueOf(bill.direction) == 1) {
                partyItem = stringArray[3];
            }

            party = bill.party;
            partyName = bill.partyName;
            if (party == null) return;

            if (party.equalsIgnoreCase(partyName) || TextUtils.isEmpty(partyName)) {
                if (!party.contains("@")) {
                    partyName = StringMasker.mask(party);
                } else {
                    partyName = StringMasker.mask(party.substring(0, party.indexOf("@")));
                }
            } else {
                // Unlike the transfer branch, here a differing name is always trimmed and combined
                // with the masked party, whether or not it contains "@".
                if (partyName.length() > 1) {
                    partyName = partyName.substring(1);
                }
                if (!party.contains("@")) {
                    partyName = StringMasker.mask(party) + " (*" + partyName + ")";
                } else {
                    partyName = StringMasker.mask(party.substring(0, party.indexOf("@"))) + " (*" + partyName + ")";

                }
            }
            party = partyName;
        }
        addItem(list, createItem(partyItem, party));
    }

    /**
     * Starts from bizDesc and overrides it by bizCode. For transfer and f2fpay, direction 2 gives
     * the income text, any other non-empty direction gives the outgoing text, and an empty
     * direction falls back to memo when present. spm_wifi uses partyName, and PQR_CODE, or expense
     * and spm_wifi_payment with direction 1, use goodsInfo.
     */
    private String getBizDesc() {
        String bizDesc = bill.bizDesc;
        if ("transfer".equals(bill.bizCode) || "f2fpay".equals(bill.bizCode)) {
            if (!TextUtils.isEmpty(bill.direction)) {
                if (Integer.valueOf(bill.direction) == 2) {
                    bizDesc = getString(R.string.wifipay_bill_transfer_income);
                } else {
                    bizDesc = getString(R.string.wifipay_bill_transfer_out);
                }
            } else if (!TextUtils.isEmpty(bill.memo)) {
                bizDesc = bill.memo;
            }
        } else if ("spm_wifi".equals(bill.bizCode)) {
            bizDesc = bill.partyName;
        } else if ("expense".equals(bill.bizCode) || "spm_wifi_payment".equals(bill.bizCode)) {
            if (Integer.valueOf(bill.direction) == 1) {
                bizDesc = bill.goodsInfo;
            }
        } else if ("PQR_CODE".equals(bill.bizCode)) {
            bizDesc = bill.goodsInfo;
        }

        return bizDesc;
    }

    /**
     * Only PQR_CODE bills get a party here; every other code returns an empty string, so that row
     * is dropped.
     */
    private String getQrParty() {
        String qrParty = "";
        if ("PQR_CODE".equals(bill.bizCode)) {
            qrParty = bill.party;
        }
        return qrParty;
    }

    /**
     * spm_wifi bills get no transaction type row. The default label is index 5 with partyName as
     * content. For transfer, f2fpay, expense and spm_wifi_payment, direction 2 blanks the row and
     * any other direction shows transType. deposit, withdraw and fund append the card number in
     * parentheses (for example "Bank (1234)"), and withdraw uses label 6. fund without a card
     * shows the wallet balance text.
     */
    private void addTransTypeItem(String[] stringArray, List<Map<String, Object>> list) {
        if (!"spm_wifi".equals(bill.bizCode)) {
            String transTypeContent = null;

            String transType = stringArray[5];
            transTypeContent = bill.partyName;

            if ("transfer".equals(bill.bizCode) || "f2fpay".equals(bill.bizCode)
                    || "expense".equals(bill.bizCode) || "spm_wifi_payment".equals(bill.bizCode)) {
                if (!TextUtils.isEmpty(bill.direction) && Integer.valueOf(bill.direction) == 2) {
                    transTypeContent = "";
                } else {
                    transTypeContent = bill.transType;
                }
            } else if ("deposit".equals(bill.bizCode)) {
                if (!TextUtils.isEmpty(bill.cardNo)) {
                    transTypeContent += " (" + bill.cardNo + ")";
                }
            } else if ("withdraw".equals(bill.bizCode)) {
                transType = stringArray[6];
                if (!TextUtils.isEmpty(bill.cardNo)) {
                    transTypeContent += " (" + bill.cardNo + ")";
                }
            } else if ("fund".equals(bill.bizCode)) {
                if (!TextUtils.isEmpty(bill.cardNo)) {
                    transTypeContent += " (" + bill.cardNo + ")";
                } else {
                    transTypeContent = this.getString(R.string.wifipay_wallet_bill_wallet_balance);
                }
            } else if ("PQR_CODE".equals(bill.bizCode)) {
                transTypeContent = bill.transType;
            }

            addItem(list, createItem(transType, transTypeContent));
        }
    }

    /**
     * Null items from createItem are skipped, so rows without content never reach the adapter.
     */
    private void addItem(List<Map<String, Object>> list, Map<String, Object> item) {
        if (item != null) {
            list.add(item);
        }
    }

    /**
     * Empty content returns null so that absent fields produce no row; the title itself may be
     * empty, as in the card password row.
     */
    private Map<String, Object> createItem(String title, String content) {
        Map<String, Object> item = null;
        if (!TextUtils.isEmpty(content)) {
            item = new HashMap<String, Object>();
            item.put("bill_type", title);
            item.put("bill_content", content);
        }

        return item;
    }

    /**
     * Returns an empty string for a null bill and otherwise "¥" followed by
     * String.valueOf(bill.amount). A non-empty direction goes through Integer.valueOf, so it must
     * be numeric.
     */
    public static String formatAmount(SPWalletDetailResp.ResultObjectBean.ListBean bill) {
        if (bill == null) return "";

        String symbol;
        String direction = String.valueOf(bill.direction);
        String amount = String.valueOf(bill.amount);
        if ((!TextUtils.isEmpty(bill.direction) && Integer.valueOf(direction) == 2) || "deposit".equals(bill.bizCode)) {
            symbol = "¥" + amount;
        } else {
            symbol = "¥" + amount;
        }
        return symbol;
    }

}
