/*
 * Shows the cards passed in through the launch intent and returns the one the user taps. loadCards
 * reads the list, the default seqNum, the balance and the card type from the intent. Unless told
 * not to, it appends a new-card entry, sorts enabled cards ahead of disabled ones by seqNum, and
 * refills the adapter's list. onNewIntent runs the same load with the new extras. A tap marks the
 * card and finishes with it under "card" and RESULT_OK.
 */
package com.velvilor.wallet.charge_transfer_withdraw.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.widget.SPImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class SPWithdrawSelectCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter's backing list, cleared and refilled by each loadCards call.
     */
    private ArrayList<SPPayCard> cards = new ArrayList<SPPayCard>();
    private String poundageText;
    /**
     * -1 when the intent has no "DEFAULT_PAY", so no row is checked unless a card's seqNum is -1.
     */
    private int selectedSeqNum;
    private int selectedPosition;
    private CardListAdapter adapter;
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_withdraw_select_card);
        this.setTitleName(this.getString(R.string.wifipay_withdraw_select_card));
        this.poundageText = this.getString(R.string.wifipay_withdraw_account_poundage);
        ListView listView = (ListView) findViewById(R.id.wifipay_withdraw_select_card_list);
        adapter = new CardListAdapter(this);
        listView.setAdapter(adapter);
        loadCards();
    }

    private class CardListAdapter extends BaseAdapter {

        public CardListAdapter(Context context) {
            mContext = context;
        }

        private Context mContext;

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.wifipay_activity_withdraw_select_card_item,
                        null);
                holder = new ViewHolder();
                holder.cardInfoView = (TextView) convertView.findViewById(R.id.wifipay_withdraw_card_info);
                holder.rateView = (TextView) convertView.findViewById(R.id.wifipay_withdraw_rate_content);
                holder.checkView = (SPImageView) convertView.findViewById(R.id.wifipay_withdraw_card_item_btn);
                convertView.setTag(R.id.wifipay_tag_1, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.wifipay_tag_1);
            }
            // The last row gets a fully transparent color (alpha 0); the other rows get the
            // divider background.
            if(position == cards.size() - 1){
                convertView.setBackgroundColor(0x00FFFFFF);
            } else {
                convertView.setBackgroundResource(R.drawable.wifipay_wallet_card_desk_bg);
            }
            SPPayCard card = (SPPayCard) getItem(position);
            holder.cardInfoView.setText(card.getName(balance));
            // Disabled rows are hidden with GONE. Enabled rows are set visible again because a
            // recycled view may have been hidden before.
            if (card.isEnable()) {
                convertView.setEnabled(true);
                convertView.setVisibility(View.VISIBLE);
                holder.rateView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.GONE);
            }
            if (selectedSeqNum == card.seqNum) {
                holder.checkView.setSelected(true);
            } else {
                holder.checkView.setSelected(false);
            }
            // onClick reads this position back to find the card.
            convertView.setTag(R.id.wifipay_tag_2, position);
            convertView.setOnClickListener(SPWithdrawSelectCardActivity.this);
            return convertView;
        }

        private class ViewHolder {
            TextView cardInfoView;
            TextView rateView;
            SPImageView checkView;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets loadCards read the new extras instead of the launch
        // ones.
        this.setIntent(intent);
        loadCards();
    }

    private void loadCards() {
        cards.clear();
        // Defaults to true, so the new-card entry is added unless the caller passes false. It is
        // appended to the caller's list before sorting.
        boolean addNew = getIntent().getBooleanExtra("add_card", true);
        // 读取从前一个Activity传来的卡列表
        ArrayList<SPPayCard> cardList = (ArrayList<SPPayCard>) getIntent().getSerializableExtra("card_list");
        String type = getIntent().getStringExtra("select_card_type");
        this.selectedSeqNum = getIntent().getIntExtra("DEFAULT_PAY", -1);
        this.balance = getIntent().getStringExtra("sp_balance");
        if (addNew) {
            if (cardList == null) {
                cardList = new ArrayList<SPPayCard>(1);
            }
            cardList.add(SPPayCard.newCard(type));
        }
        sort(cardList);
        if (cardList != null) {
            cards.addAll(cardList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        if (v.getId() == R.id.wifipay_withdraw_card_item) {
            // The position tag set in getView is converted through its string form.
            selectedPosition = Integer.parseInt(String.valueOf(v.getTag(R.id.wifipay_tag_2)));
            int selectedSeq = cards.get(selectedPosition).seqNum;
            if (selectedSeqNum != selectedSeq) {
                selectedSeqNum = selectedSeq;
                adapter.notifyDataSetChanged();
            }
            Intent intent = new Intent();
            intent.putExtra("card", cards.get(selectedPosition));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private static class CardSeqComparator implements Comparator {

        @Override
        // sort according to seqNum,
        public int compare(Object o1, Object o2) {
            return compareBySeqNum((SPPayCard) o1, (SPPayCard) o2);
        }

        public int compareBySeqNum(SPPayCard card1, SPPayCard card2) {
            // Ascending seqNum order by subtraction.
            return card1.seqNum - card2.seqNum;
        }

    }

    /**
     * move enable cards to the front of the list. Relative order of the cards
     * are not changed
     */
    private void sort(List<SPPayCard> cards) {
        // Cards are first sorted by seqNum. A head cursor moves forward while it sees enabled
        // cards, and a tail cursor moves back while it sees disabled ones. A disabled head and
        // enabled tail are swapped. Example with seqNums 1 (disabled), 2, 3: the swap gives
        // [3,2,1]. The cursors meet on 2 with headIndex 1; head is enabled, so the boundary
        // becomes 2. Re-sorting the front gives [2,3,1].
        if (cards == null || cards.size() <= 1) {
            return;
        }
        Collections.sort(cards, new CardSeqComparator());
        int count = cards.size();
        ListIterator<SPPayCard> headIterator = cards.listIterator();
        ListIterator<SPPayCard> tailIterator = cards.listIterator(count);
        SPPayCard head = null;
        SPPayCard tail = null;
        int headIndex = 0;
        int tailIndex = count;
        boolean reversed = false;
        while (true) {
            if (head == null || head.isEnable()) {
                headIndex = headIterator.nextIndex();
                head = headIterator.next();
            }
            if (tail == null || !tail.isEnable()) {
                tailIndex = tailIterator.previousIndex();
                tail = tailIterator.previous();
            }
            if (!head.isEnable() && tail.isEnable()) {
                headIterator.set(tail);
                tailIterator.set(head);
                // set reversed to true
                reversed = true;
                // swap
                SPPayCard temp = head;
                head = tail;
                tail = temp;
            }
            // Stops once the cursors are adjacent or have met, so every pair has been checked.
            if ((tailIndex - headIndex) <= 1) {
                break;
            }
        } 
        // after reverse, card list is like:
        // [0,1,2...n][n+1,n+2...count-1]
        if (reversed) {
            // When both cursors end on enabled cards, the tail card also belongs to the front part.
            if (tailIndex > headIndex && tail.isEnable()) {
                headIndex = tailIndex;
            }
            // An enabled card at the final head position belongs to the front part, so the
            // boundary moves past it.
            if (head.isEnable()) {
                headIndex++;
            }
            // Swaps break seqNum order, so each part is re-sorted alone. When nothing was swapped,
            // the first seqNum sort is kept.
            Collections.sort(cards.subList(0, headIndex), new CardSeqComparator());
            Collections.sort(cards.subList(headIndex, count), new CardSeqComparator());
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves with the slide-out animation and sets no result.
        finish();
        this.overridePendingTransition(R.anim.wifipay_activity_out_right, R.anim.wifipay_activity_in_left);
    }

    @Override
    public boolean isBackBlocked() {
        finish();
        this.overridePendingTransition(R.anim.wifipay_activity_out_right, R.anim.wifipay_activity_in_left);
        // Finishes with the same animation as onBackPressed and returns true.
        return true;
    }
}
