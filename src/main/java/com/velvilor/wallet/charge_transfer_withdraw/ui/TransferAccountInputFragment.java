/*
 * Lets the user enter or pick a payee account for a transfer, checks the payee with the server,
 * and opens the amount screen for that payee. onViewCreated wires up the views and starts the
 * contacts request, and its callback fills the list. The next button and a contact tap both end in
 * queryPayee, which turns away the user's own account, sends the payee lookup, and on a real-name
 * match starts SPTransferAmountInputActivity. onResume separately fetches the transfer-time type
 * and passes it through applyTransferTime to updateTimeTips, which stores it and sets the tip
 * text. The callbacks fill contacts and the lookup sets payeeLoginName, and both are read later.
 */
package com.velvilor.wallet.charge_transfer_withdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.helper.ButtonThemer;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.charge_transfer_withdraw.adapter.ContactAdapter;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPContactsDetail;
import com.velvilor.wallet.charge_transfer_withdraw.request2.DelayTransferQueryRequest;
import com.velvilor.wallet.charge_transfer_withdraw.request2.QueryContactsRequest;
import com.velvilor.wallet.charge_transfer_withdraw.request2.QueryPayeeRequest;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPQueryTransferTime;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPTransQueryContactsResp;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPTransQueryPayeeResp;
import com.velvilor.wallet.framework.utils.ButtonStateWatcher;
import com.velvilor.wallet.framework.utils.InputFieldValidator;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.framework.widget.SPClearEditText;
import com.velvilor.wallet.R;

import java.util.ArrayList;

public class TransferAccountInputFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private SPClearEditText payeeAccountInput;
    private ListView linkmanList;
    /**
     * Null until a contacts response carries a result object. onItemClick indexes into it by row
     * position, so it has to be the same list the adapter shows.
     */
    private ArrayList<SPContactsDetail> contacts;
    private ContactAdapter contactsAdapter;
    private TextView recentLabel;
    private View morePanel;
    /**
     * Created on the first successful lookup and then reused, with both fields overwritten on each
     * later lookup.
     */
    private SPContactsDetail payeeDetail;
    /**
     * Set just before the lookup is sent and read by its callback. The callback uses whatever
     * value the field holds when the response arrives, not the value it was sent with.
     */
    private String payeeLoginName;
    private TextView timeTipsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(R.layout.wifipay_fragment_transfer_account_input);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button nextButton = (Button) view.findViewById(R.id.wifipay_btn_next);
        ButtonThemer.applyButtonTheme(nextButton);
        ButtonThemer.applyTextColor(nextButton);

        this.payeeAccountInput = (SPClearEditText) view.findViewById(R.id.wifipay_payee_account);
        this.linkmanList = (ListView) view.findViewById(R.id.wifipay_transfer_linkman_list);

        this.recentLabel = (TextView) view.findViewById(R.id.wifipay_transfer_recent);
        this.timeTipsView = (TextView) view.findViewById(R.id.wifipay_transfer_time_tips);
        this.morePanel = view.findViewById(R.id.wifipay_transfer_more_fl);


        nextButton.setOnClickListener(this);
        this.linkmanList.setOnItemClickListener(this);

        // The validator and the watcher both tie the next button's state to this single input
        // field.
        InputFieldValidator validator = new InputFieldValidator();
        validator.addEditText(payeeAccountInput);
        validator.addTargetView(nextButton);
        payeeAccountInput.requestFocus();
        payeeAccountInput.clearLongClickListener();

        ButtonStateWatcher buttonStateWatcher = new ButtonStateWatcher(nextButton);
        payeeAccountInput.setTag("tel");
        buttonStateWatcher.addField(payeeAccountInput);
        // Contacts load once per view creation, while the transfer time is fetched in onResume so
        // it refreshes each time the fragment comes back to the foreground.
        loadContacts();
        WalletUtils.addSpaceWatcher(payeeAccountInput);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The transfer-time tip is only queried when isOtherEnabled is false; otherwise the tip
        // view keeps whatever text the layout gives it.
        if(!EnvConfig.isOtherEnabled()) {
            queryTransferTime();
        }
    }

    private void updateTimeTips(String type) {
        // The response can arrive after the fragment is detached or hidden, so this guard also
        // skips the store write below.
        if(getActivity() == null || !isVisible()) {
            return;
        }
        // Any non-empty type is stored, even one that matches none of the branches below, in which
        // case the tip text stays unchanged.
        StoreFactory.globalStore().set("TRANSFER_TIME", type);
        if("REAL_TIME".equals(type)) {
            this.timeTipsView.setText(R.string.transfer_real_time_tips);
        } else if("DELAY_2_HOURS".equals(type)) {
            this.timeTipsView.setText(R.string.transfer_1hours_tips);
        } else if("DELAY_24_HOURS".equals(type)) {
            this.timeTipsView.setText(R.string.transfer_24hours_tips);
        }
    }

    public void loadContacts() {
        // A new adapter is made on each call, but it is only attached to the list inside the
        // success callback.
        contactsAdapter = new ContactAdapter(getBaseActivity());
        this.linkmanList.setOnItemClickListener(this);
        hideLoading();
        QueryContactsRequest request = new QueryContactsRequest();
        request.addParam("reqTime", String.valueOf(System.currentTimeMillis()));
        request.buildNetCall().enqueue(new GenericNetCallback<SPTransQueryContactsResp>() {
            @Override
            public void onSuccess(@NonNull SPTransQueryContactsResp response, Object passThroughObj) {
                clearDialogs();
                if (response != null) {
                    // When resultObject is null, contacts keeps its earlier value, possibly null.
                    if (response.resultObject != null) {
                        contacts = response.resultObject.contactList;
                    }
                    // The more panel appears for any non-null response and is set to GONE in
                    // handleError. Returning false there leaves the default error handling in
                    // place.
                    morePanel.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the label's space in the layout when there
                    // are no recent contacts.
                    if (contacts == null || contacts.isEmpty()) {
                        recentLabel.setVisibility(View.INVISIBLE);
                    } else {
                        recentLabel.setVisibility(View.VISIBLE);
                    }
                    contactsAdapter.setContactList(contacts);

                    linkmanList.setAdapter(contactsAdapter);
                }
            }
            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object passThroughObj) {
                morePanel.setVisibility(View.GONE);
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_btn_next) {
            // Trims the ends and then removes inner spaces, such as those added by the space
            // watcher, so " 12 34 56 " becomes "123456".
            queryPayee(payeeAccountInput.getText().toString().trim().replaceAll(" ", ""));
        }
    }

    private void queryPayee(String payeeLoginName) {
        // Compares against the user's own name with everything from '@' onward cut off, so for an
        // own login of "user1@host", a payee of "user1" is turned away.
        if(TextUtils.equals(getSelfLoginName(), payeeLoginName)) {
            showDialog(ResourceUtils.getString(R.string.wifipay_transfer_payee_different), ResourceUtils.getString(R.string.wifipay_btn_confirm), null);
            return;
        }
        // Writes the name back into the field with the cursor at the end, so a contact tap shows
        // the chosen account in the input.
        payeeAccountInput.setText(payeeLoginName);
        payeeAccountInput.setSelection(payeeAccountInput.getText().length());
        hideLoading();
        this.payeeLoginName = payeeLoginName;
        QueryPayeeRequest request = new QueryPayeeRequest();
        request.addParam("payeeLoginName", payeeLoginName);
        request.buildNetCall().enqueue(new GenericNetCallback<SPTransQueryPayeeResp>() {
            @Override
            public void onSuccess(@NonNull SPTransQueryPayeeResp response, Object passThroughObj) {
                clearDialogs();
                // When the response is not successful, dialogs are cleared and nothing else
                // happens.
                if (response.isSuccessful()) {
                    // A payee without a non-empty trueName counts as not real-name verified, and
                    // the user gets a dialog instead of the amount screen.
                    if (response.resultObject != null && !TextUtils.isEmpty(response.resultObject.trueName)) {
                        if(payeeDetail == null) {
                            payeeDetail = new SPContactsDetail();
                        }
                        payeeDetail.payeeLoginName = TransferAccountInputFragment.this.payeeLoginName;
                        payeeDetail.payeeName = response.resultObject.trueName;

                        Intent intent = new Intent(getBaseActivity(), SPTransferAmountInputActivity.class);
                        intent.putExtra("payeename", payeeDetail.payeeName);
                        intent.putExtra("loginname", payeeDetail.payeeLoginName);
                        // The fragment's arguments are copied in after the two payee extras, so
                        // any argument with the key "payeename" or "loginname" replaces them.
                        intent.putExtras(getArguments());
                        // Request code 0 is not checked in onActivityResult; only the result code
                        // decides what happens.
                        startActivityForResult(intent, 0);
                    } else {
                        clearDialogs();
                        getBaseActivity().showSimpleDialog(ResourceUtils.getString(R.string.wifipay_transfer_unrealname), ResourceUtils.getString(R.string.wifipay_btn_confirm), null);
                    }
                }
            }
            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object passThroughObj) {
                clearDialogs();
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 50002 from the amount screen also finishes the host activity. Any other code
        // leaves the user on this input screen.
        if (50002 == resultCode) {
            getActivity().finish();
        }
    }

    // Login name of the current user, cut off before any '@'
    private String getSelfLoginName() {
        // Stays empty when the user is not logged in, so the self-check in queryPayee then only
        // matches an empty payee name.
        String loginName = "";
        if(ServiceManager.getInstance().getAuthService().isLogin()) {
            loginName = ServiceManager.getInstance().getAuthService().getUserInfo().getLoginName();
        }
        if(!TextUtils.isEmpty(loginName) && loginName.contains("@")) {
            loginName = loginName.substring(0, loginName.indexOf("@"));
        }

        return loginName;
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AutoTrackHelper.trackItemClick(parent, view, position);
        // Taps are ignored until contacts is filled. The contact's login name is passed as it is,
        // without the space stripping done in onClick.
        if (contacts != null) {
            hideLoading();
            SPContactsDetail contact = contacts.get(position);
            queryPayee(contact.payeeLoginName);
        }
    }

    private void queryTransferTime() {
        // The request carries no parameters, and a successful result is passed to
        // applyTransferTime.
        DelayTransferQueryRequest request = new DelayTransferQueryRequest();
        request.buildNetCall().enqueue(new GenericNetCallback<SPQueryTransferTime>() {
            @Override
            public void onSuccess(@NonNull SPQueryTransferTime result, Object passThroughObj) {
                applyTransferTime(result);
            }
            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object passThroughObj) {
                return super.handleError(errorInfo, passThroughObj);
            }
        });
    }

    private void applyTransferTime(SPQueryTransferTime result) {
        // A null result or an empty type leaves both the tip text and the stored value untouched.
        if(result == null) {
            return;
        }
        String type = result.getDelayTransferType();
        if(!TextUtils.isEmpty(type)) {
            updateTimeTips(type);
        }
    }
}
