/*
 * Lets the user pick one of their bound bank cards to reset the payment password, or bind a new
 * card instead. onCreate reads the card list and cashier type from the "retrive_param" argument.
 * onViewCreated shows that list through the inner adapter; when the list is null or empty, it
 * hides the list and starts card binding at once. Tapping a card forwards it under "card_info" to
 * the fragment with id wifipay_fragment_pp_new through dispatchResult. Tapping the add-card row
 * runs bindCardToReset, which after a successful bind starts SetPasswordHelper with the request
 * number from the bind response.
 */
package com.velvilor.wallet.user.retrievepwd;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.core.util.ResourceUtils;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.WalletCallbacks.ResultCallback;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bindcard.bean.SPBankCard;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.pay.pay.helper.SetPasswordHelper;
import com.velvilor.wallet.user.bean.SPRetrievePwdParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardSelectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View cardListArea;
    private ListView cardListView;
    private CardListAdapter cardAdapter;
    private View addCardView;
    private TextView addCardText;

    /**
     * The fragment and the adapter share this list. onCreate replaces it with the argument's list,
     * so it can become null if the params carry a null list.
     */
    protected ArrayList<SPBankCard> cardInfos = new ArrayList<SPBankCard>();
    /**
     * Cashier type from the arguments, put into the binding map under "cashier_type". It stays
     * null when no params were passed.
     */
    private String mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. If the serializable is missing, cardInfos keeps
        // its empty list, and onViewCreated then goes straight to binding.
        SPRetrievePwdParams params = (SPRetrievePwdParams) getArguments().getSerializable("retrive_param");
        if (params != null) {
            cardInfos = params.cardInfos;
            mType = params.type;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(R.layout.wifipay_fragment_retrieve_pp_card);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        cardListView = (ListView) rootView.findViewById(R.id.wifipay_retrieve_card_list);
        addCardView = rootView.findViewById(R.id.wifipay_retrieve_add_card);
        cardListArea = rootView.findViewById(R.id.wifipay_retrieve_card_list_area);
        addCardText = (TextView) rootView.findViewById(R.id.wifipay_card_item_info);
        addCardView.setOnClickListener(this);
        addCardView.setBackgroundResource(R.drawable.wifipay_setting_click_bg);
        addCardText.setText(R.string.wifipay_add_new_card);
        // The adapter holds no list of its own. It reads the fragment's cardInfos directly, so it
        // shows whatever list onCreate stored.
        cardAdapter = new CardListAdapter(getActivity());
        cardListView.setAdapter(cardAdapter);
        // With no cards there is nothing to pick, so binding starts without waiting for a tap. The
        // item listener is set only when rows exist.
        if (cardInfos != null && cardInfos.size() > 0) {
            cardListArea.setVisibility(View.VISIBLE);
            cardListView.setOnItemClickListener(this);
        } else {
            cardListArea.setVisibility(View.GONE);
            bindCardToReset();
        }
    }

    @Override
    public void onClick(View view) {
        AutoTrackHelper.trackViewClick(view);
        // In the shown code, only the add-card row registers this listener, so any other id is
        // ignored.
        if (view.getId() == R.id.wifipay_retrieve_add_card) {
            bindCardToReset();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        AutoTrackHelper.trackItemClick(adapterView, view, position);
        // position indexes cardInfos directly, matching getItemId, which returns the position
        // itself.
        SPBankCard card = cardInfos.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("card_info", card);
        dispatchResult(R.id.wifipay_fragment_pp_new, bundle);
    }

    private class CardListAdapter extends BaseAdapter {
        private Context mContext;

        public CardListAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows. getItem has no null check of its own, but ListView only
            // asks for positions below this count.
            return cardInfos == null ? 0 : cardInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return cardInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // On first inflation, the two text views are cached in the row's tag, and recycled
            // rows reuse them. The sub-info line is hidden once, when the row is created, and
            // never shown again.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.wifipay_select_card_item_wx, null);
                viewHolder = new ViewHolder();
                viewHolder.infoView = (TextView) convertView.findViewById(R.id.wifipay_card_item_info);
                viewHolder.subInfoView = (TextView) convertView.findViewById(R.id.wifipay_sub_card_item_info);
                viewHolder.subInfoView.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SPBankCard cardInfo = (SPBankCard) this.getItem(position);
            // Only the exact value "DR" is labelled as a debit card; any other value, including an
            // empty one, gets the credit label. A null cardType would throw here.
            String cardTypeString = cardInfo.cardType.equals("DR") ? ResourceUtils.getString(R.string.wifipay_debit_card) : ResourceUtils
                    .getString(R.string.wifipay_credit_card);
            // The parts are joined with no separators. For bankName "X Bank" and cardNo "1234",
            // the row reads "X Bank" + type label + "(1234)".
            viewHolder.infoView.setText(cardInfo.bankName + cardTypeString + "(" + cardInfo.cardNo + ")");

            return convertView;
        }

        private class ViewHolder {
            public TextView infoView;
            public TextView subInfoView;
        }
    }

    // Binds a new card, then sets the payment password with the request number returned by the binding
    private void bindCardToReset() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("bindcardsource", SPCashierType.SETPWD.getType());
        map.put("cashier_type", mType);
        SPBindCardParam param = new SPBindCardParam();
        // These three fixed values describe the forgotten-password scene to the card binding flow.
        param.setBindCardScene("forget_password");
        param.setBizCode("DEFAULT_PAY");
        param.setBindcardVerify("bindcard_no_verify");
        Navigator.bindCard(getBaseActivity(), param, new ResultCallback() {
            @Override
            public void onResult(int code, String errorInfo, Map<String, Object> resultData) {
                // Only code 0 with non-null data counts as success. Any other result does nothing,
                // and the card list stays on screen.
                if (code == 0 && resultData != null) {
                    Object bindCardResponseResp = resultData.get("KEY_CALLBACK_DATA");
                    // The instanceof test also rejects a missing "KEY_CALLBACK_DATA" entry,
                    // because instanceof is false for null.
                    if (bindCardResponseResp instanceof BindCardResponse) {
                        BindCardResponse bindCardResponse = (BindCardResponse) bindCardResponseResp;
                        SetPasswordHelper setPasswordHelper = new SetPasswordHelper();
                        // The set-password step is linked to this bind through the request number
                        // in the bind sign response. The chained calls throw if the sign response
                        // or its resultObject is null.
                        setPasswordHelper.setRequestNo(bindCardResponse.getBindCardDoSignResp().resultObject.setPayPwdRequestNo);
                        setPasswordHelper.startSetPassword(getBaseActivity(), new SetPasswordHelper.Callback2() {
                            @Override
                            public void onSuccess(Object response) {
                                getBaseActivity().showErrorMessage("密码设置成功");
                                // On success, a message is shown and the host activity closes,
                                // ending the retrieve flow. On failure, only a message is shown
                                // and the screen stays open for another try.
                                getBaseActivity().finish();
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                getBaseActivity().showErrorMessage("密码设置失败");
                            }
                        });
                    }
                }
            }
        }, false);
    }

}
