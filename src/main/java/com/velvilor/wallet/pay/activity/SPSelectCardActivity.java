/*
 * Shows a dialog-styled list of payment cards sent in the launching intent and returns the card
 * the user taps. loadCards reads the extras and sorts the cards so enabled ones come before
 * disabled ones, each group in ascending seqNum order. It can also append an add-new-card entry,
 * then refreshes the amount header and the adapter. CardAdapter draws rows from the shared cards
 * list and ticks the card whose seqNum equals defaultPaySeqNum. A row tap stores that seqNum and
 * calls finishWithCard. onNewIntent runs loadCards again, so a reused instance shows the new
 * extras.
 */
package com.velvilor.wallet.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilor.imageloader.ImageLoader;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.bean.SPCashierType;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
public class SPSelectCardActivity extends BaseActivity {
    // Rows the adapter draws. Only loadCards fills it, clearing it first.
    private ArrayList<SPPayCard> cards = new ArrayList<SPPayCard>();
    // seqNum of the ticked card. It starts from the DEFAULT_PAY extra, or 0 if that is absent, and
    // changes when a row is tapped.
    private int defaultPaySeqNum;
    private CardAdapter cardAdapter;
    private TextView amountText;
    private String transactionType;
    // Balance text from the sp_balance extra. It is used in row names and in the balance remind
    // text.
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager themame = getWindowManager();
        LayoutParams layoutParams = getWindow().getAttributes();
        // Same 90%-of-width sizing as a dialog; for example, a 720-pixel display gives a 648-pixel
        // window.
        layoutParams.width = (int) (themame.getDefaultDisplay().getWidth() * 0.9f);
        getWindow().setAttributes(layoutParams);
        setTitleBarVisibility(View.GONE);
        setContentView(R.layout.wifipay_activity_select_card);

        if (Build.VERSION.SDK_INT > 11) {
            setFinishOnTouchOutside(false);
        }

        amountText = (TextView) findViewById(R.id.wifipay_select_card_amount);

        ListView listView = (ListView) findViewById(R.id.wifipay_select_card_list);
        // The adapter exists before loadCards runs, so the notifyDataSetChanged call at the end of
        // loadCards fills the list.
        cardAdapter = new CardAdapter(this);
        listView.setAdapter(cardAdapter);

        loadCards();
    }

    private void loadCards() {
        // Clearing first lets onNewIntent reload without duplicating rows.
        cards.clear();
        // Defaults to true, so the add-new-card entry appears unless the caller passes false.
        boolean addCard = getIntent().getBooleanExtra("add_card", true);
        ArrayList<SPPayCard> cardsParam = (ArrayList<SPPayCard>) getIntent().getSerializableExtra("card_list");
        String type = getIntent().getStringExtra("select_card_type");
        defaultPaySeqNum = getIntent().getIntExtra("DEFAULT_PAY", 0);
        transactionType = getIntent().getStringExtra("_transaction_type");
        balance = getIntent().getStringExtra("sp_balance");
        // Sorting runs before the new-card entry is appended, so that entry stays last.
        sort(cardsParam);
        if (addCard) {
            // When card_list is missing, the list ends up holding only the new-card entry.
            if (null == cardsParam) {
                cardsParam = new ArrayList<SPPayCard>(1);
            }
            // The payment-code cashier type gets no add-new-card entry.
            if (!SPCashierType.PAYMENTCODE.getType().equals(type)) {
                cardsParam.add(SPPayCard.newCard(type));
            }
        }

        // Null here only when add_card is false and no card_list was sent.
        if (cardsParam != null) {
            cards.addAll(cardsParam);
        }
        updateAmountText();
        cardAdapter.notifyDataSetChanged();
    }

    // Hides the header first, so a reload that no longer qualifies leaves no stale text. It shows
    // the header again only in transfer mode when every card is disabled, using the
    // _transaction_amount extra formatted into the subtitle string.
    private void updateAmountText() {
        amountText.setVisibility(View.GONE);
        if (!isTransferMode() || cards == null || cards.isEmpty()) {
            return;
        }
        boolean allDisabled = true;
        for (SPPayCard card : cards) {
            if (card.isEnable()) {
                allDisabled = false;
                break;
            }
        }
        if (allDisabled) {
            String amount = getIntent().getStringExtra("_transaction_amount");
            amountText.setText(String.format(getString(R.string.wifipay_transfer_sub_title), amount));
            amountText.setVisibility(View.VISIBLE);
        }
    }

    // Sorts in place by seqNum, then partitions the list so enabled cards come first. If any swap
    // happened, it sorts each group by seqNum again. Null lists and lists of one element are
    // returned untouched.
    private void sort(List<SPPayCard> cardList) {
        if (cardList == null || cardList.size() <= 1) {
            return;
        }
        Collections.sort(cardList, new CardComparator());

        // move enabled cards to the front by swapping from both ends
        int length = cardList.size();
        // set only replaces elements and changes no structure, so each iterator stays valid while
        // the other writes.
        ListIterator<SPPayCard> li = cardList.listIterator();
        ListIterator<SPPayCard> e = cardList.listIterator(length);
        boolean isSorted = false;
        SPPayCard ec = null;
        SPPayCard sc = null;
        // n and m hold the indices last read from the back and from the front. The loop ends once
        // they are adjacent or cross.
        int n = length;
        int m = 0;
        while (true) {
            // The front cursor moves only past enabled cards. A disabled sc is kept until a swap
            // replaces it.
            if (sc == null || sc.isEnable()) {
                m = li.nextIndex();
                sc = li.next();
            }
            SPPayCard next;
            // An enabled back card that could not be swapped yet is kept in ec and reused, instead
            // of stepping further back.
            if (ec != null && ec.isEnable()) {
                next = ec;
            } else {
                n = e.previousIndex();
                next = e.previous();
            }
            // A disabled front card meeting an enabled back card triggers a swap. ec then holds
            // the disabled card now at the back, so the next round steps back again.
            if (!sc.isEnable() && next.isEnable()) {
                li.set(next);
                e.set(sc);
                isSorted = true;
                ec = sc;
            } else {
                // With no swap, next is set back to sc, so the assignment at the bottom keeps the
                // same front card.
                ec = next;
                next = sc;
            }
            // Worked case: seqNums 1 off, 2 on, 3 off, 4 on. The first round swaps 1 and 4, giving
            // 4, 2, 3, 1. The second round reads 2 at the front (m=1) and 3 at the back (n=2), so
            // the loop stops. Since next (2) is enabled, m becomes 2, and the groups are sorted
            // again to 2, 4, 1, 3.
            if (n - m <= 1) {
                if (isSorted) {
                    // When both cursors end on enabled cards, the back card also belongs to the
                    // enabled group.
                    if (n > m && ec.isEnable()) {
                        m = n;
                    }
                    // m becomes the length of the enabled prefix, so an enabled card at the front
                    // cursor adds one to it.
                    if (next.isEnable()) {
                        m += 1;
                    }
                    // Swaps break seqNum order inside each group, so both sublists are sorted
                    // again.
                    Collections.sort(cardList.subList(0, m), new CardComparator());
                    Collections.sort(cardList.subList(m, length), new CardComparator());
                }
                return;
            }
            sc = next;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run before loadCards, because every extra is read through getIntent().
        setIntent(intent);
        loadCards();
    }

    @Override
    public void onBackPressed() {
        // When the _transaction_type extra was given, back asks for confirmation first; without
        // it, the screen closes at once. Both paths return a null card.
        if (transactionType != null) {
            showDialog("", getString(R.string.wifipay_give_up_transaction),
                    getString(R.string.wifipay_common_yes), new AlertDialog2.NegativeListener() {
                        @Override
                        public void onNegative() {
                            finishWithCard(null);
                        }
                    }, getString(R.string.wifipay_common_no), null);
        } else {
            finishWithCard(null);
        }
    }

    // Returns the chosen card, or null on cancel, under card_current with result code 2, then
    // closes the screen.
    private void finishWithCard(SPPayCard card) {
        Intent intent = new Intent();
        intent.putExtra("card_current", card);
        setResult(2, intent);
        finish();
    }

    private boolean isTransferMode() {
        // True only when the _transaction_type extra equals the transfer cashier type.
        return transactionType != null && SPCashierType.TRANSFER.getType().equals(transactionType);
    }

    // orders cards by ascending sequence number
    private static class CardComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSeqNum((SPPayCard) lhs, (SPPayCard) rhs);
        }

        public int compareSeqNum(SPPayCard lhs, SPPayCard rhs) {
            // The difference is negative, zero or positive as the comparator contract needs; for
            // example, seqNums 3 and 5 give -2, so 3 sorts first.
            return lhs.seqNum - rhs.seqNum;
        }
    }

    // Reads cards, defaultPaySeqNum, balance and transactionType straight from the activity, so
    // changes to them show after notifyDataSetChanged.
    private class CardAdapter extends BaseAdapter {
        private Context mContext;

        public CardAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        private class CardViewHolder {
            RelativeLayout itemLayout;
            FrameLayout iconLayout;
            ImageView bankLogo;
            TextView infoText;
            TextView remindText;
            SPImageView checkButton;
            ImageButton addButton;
            View bottomLine;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CardViewHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.wifipay_activity_selectcard_item, null);
                holder = new CardViewHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.wifipay_card_item);
                holder.bankLogo = (ImageView) convertView.findViewById(R.id.wifipay_bank_logo);
                holder.infoText = (TextView) convertView.findViewById(R.id.wifipay_card_item_info);
                holder.remindText = (TextView) convertView.findViewById(R.id.wifipay_card_item_remind_info);
                holder.checkButton = (SPImageView) convertView.findViewById(R.id.wifipay_card_item_btn);
                holder.iconLayout = (FrameLayout) convertView.findViewById(R.id.wifipay_select_card_icon);
                holder.addButton = (ImageButton) convertView.findViewById(R.id.wifipay_select_card_add);
                holder.bottomLine = convertView.findViewById(R.id.wifipay_card_item_bottom_line);

                // Caches the child views on the row, so a recycled row skips the findViewById
                // lookups.
                convertView.setTag(R.id.wifipay_tag_1, holder);
            } else {
                holder = (CardViewHolder) convertView.getTag(R.id.wifipay_tag_1);
            }

            final SPPayCard card = (SPPayCard) getItem(position);
            // enable
            if (card.isEnable()) {
                // In transfer mode, an enabled card whose cardType is CR is still drawn disabled
                // and shows remind text.
                if (isTransferMode() && !TextUtils.isEmpty(card.cardType)
                        && card.cardType.equals("CR")) {
                    convertView.setEnabled(false);
                    // 转账模式下信用卡显示提示文本
                    holder.remindText.setVisibility(View.VISIBLE);
                    holder.remindText.setText(buildRemindText(card));
                } else {
                    convertView.setEnabled(true);
                    // Colour and remind visibility are set here because a recycled row may still
                    // carry the previous card's values.
                    holder.infoText.setTextColor(0xff333333);
                    holder.remindText.setVisibility(View.GONE);
                }
            }
            // disable
            else {
                convertView.setEnabled(false);
                holder.infoText.setTextColor(0xff999999);
                // 转账模式下显示提示文本
                if (isTransferMode()) {
                    holder.remindText.setVisibility(View.VISIBLE);
                    holder.remindText.setText(buildRemindText(card));
                }
            }

            // The row is matched by its type, not its position. NEW_CARD rows get the add button
            // and no icon or tick.
            if (TextUtils.equals(card.getType(), "NEW_CARD")) {
                // add new card
                holder.iconLayout.setVisibility(View.GONE);
                holder.infoText.setTextColor(0xff666666);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.wifipay_select_card_item);

                setCardNameText(card, holder.infoText);
                holder.bottomLine.setVisibility(View.INVISIBLE);
            } else {
                // has card
                holder.iconLayout.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);

                if (TextUtils.equals(card.getType(), "BALANCE")) {
                    // wallet balance icon
                    holder.bankLogo.setVisibility(View.GONE);
                    holder.iconLayout.setBackgroundResource(R.drawable.wifipay_select_card_change);
                } else {
                    String bankLogoUrl = "";
                    // A logo is requested only while bankLogo has no tag. The bank code is
                    // lower-cased into the image path, and with no bankCode an empty URL is passed
                    // along with the default logo placeholder.
                    if (holder.bankLogo.getTag() == null) {
                        if (!TextUtils.isEmpty(card.bankCode)) {
                            bankLogoUrl = "http://images.example/bank_pic/" + card.bankCode.toLowerCase()
                                    + "/log/log.png";
                            ImageLoader.getInstance().loadWithPlaceholder(bankLogoUrl, holder.bankLogo, R.drawable.wifipay_banklogo_default, 0);
                        } else {
                            ImageLoader.getInstance().loadWithPlaceholder(bankLogoUrl, holder.bankLogo, R.drawable.wifipay_banklogo_default, 0);
                        }
                    }
                    holder.bankLogo.setVisibility(View.VISIBLE);
                    holder.iconLayout.setBackgroundResource(R.drawable.wifipay_select_card_bg);
                }

                holder.itemLayout.setBackgroundResource(R.drawable.wifipay_setting_item_bg_p);
                // The row name comes from getName with the current balance string.
                holder.infoText.setText(card.getName(balance));

                holder.bottomLine.setVisibility(View.VISIBLE);
            }

            // Only enabled cards that are not the new-card entry show the tick. It is checked when
            // the card's seqNum matches defaultPaySeqNum.
            if (card.isEnable() && !TextUtils.equals(card.getType(), "NEW_CARD")) {
                holder.checkButton.setVisibility(View.VISIBLE);

                if (defaultPaySeqNum == card.seqNum) {
                    holder.checkButton.setSelected(true);
                } else {
                    holder.checkButton.setSelected(false);
                }
            } else {
                holder.checkButton.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind, so the captured position always matches the
            // row being drawn.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackHelper.trackViewClick(v);
                    // The card is read from cards at click time, not taken from the card captured
                    // during binding.
                    int seqNum = cards.get(position).seqNum;
                    if (defaultPaySeqNum != seqNum) {
                        defaultPaySeqNum = seqNum;
                        notifyDataSetChanged();
                    }

                    finishWithCard(cards.get(position));
                }
            });

            return convertView;
        }

        /**
         * Builds the transfer-mode hint. CONVENIENCE cards get one of two strings, chosen by
         * whether cardType is DR. BALANCE gets its string formatted with balance. Any other type
         * gets an empty string.
         */
        private String buildRemindText(SPPayCard card) {
            StringBuilder remindText = new StringBuilder();
            if (TextUtils.equals(card.getType(), "CONVENIENCE")) {
                if (card.cardType.equals("DR")) {
                    remindText.append(getString(R.string.wifipay_transfer_useless));
                } else {
                    remindText.append(getString(R.string.wifipay_transfer_useless_credit));
                }
            } else if (TextUtils.equals(card.getType(),
                    "BALANCE")) {
                remindText.append(String.format(getString(R.string.wifipay_transfer_balance),
                        balance));
            }
            return remindText.toString();
        }

        /**
         * Builds the new-card label from getName with an empty balance, replacing the wifipay_use
         * string with the wifipay_add string. An empty name is set unchanged.
         */
        private void setCardNameText(SPPayCard card, TextView text) {
            String newCardText = card.getName("");
            if (!TextUtils.isEmpty(newCardText)) {
                newCardText = newCardText.replace(getString(R.string.wifipay_use),
                        getString(R.string.wifipay_add));
            }
            text.setText(newCardText);
        }
    }
}
