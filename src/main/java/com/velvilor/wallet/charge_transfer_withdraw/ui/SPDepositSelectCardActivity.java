/*
 * Shows a dialog-sized list of payment cards passed in through the launching intent, lets the user
 * pick one, and returns it to the caller. loadCards reads the extras, optionally appends a
 * new-card entry, and orders the cards so enabled ones come first in seqNum order with disabled
 * ones after. It then fills cardList, which the adapter reads directly. The selected card is
 * tracked by seqNum rather than by position, so the highlight follows the card through re-sorting.
 * A row click returns the card with result code 2, while the cancel view closes without setting a
 * result.
 */
package com.velvilor.wallet.charge_transfer_withdraw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class SPDepositSelectCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list for the adapter. loadCards clears and refills it, and every adapter method
     * indexes into it.
     */
    private ArrayList<SPPayCard> cardList = new ArrayList<SPPayCard>();
    private CardListAdapter adapter;
    /**
     * Position of the last clicked row, parsed from the row's tag. It indexes cardList only within
     * onClick.
     */
    private int selectedIndex;
    /**
     * seqNum of the card drawn as selected. It is -1 when the intent carries no DEFAULT_PAY value.
     */
    private int selectedSeqNum;
    /**
     * Balance string from the intent, handed to each card when its label is built.
     */
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window width is 80% of the display width, so a 1080 px display gives an 864 px
        // dialog.
        p.width = (int) (d.getWidth() * 0.8f);
        getWindow().setAttributes(p);
        setTitleBarVisibility(View.GONE);
        initStatusBar(false);
        setContentView(R.layout.wifipay_activity_deposit_select_card);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // Touches outside the window do not close it. The call is made only on API levels
            // above Honeycomb.
            setFinishOnTouchOutside(false);
        }
        ListView listView = (ListView) findViewById(R.id.wifipay_select_card_list);
        findViewById(R.id.wifipay_select_card_cancel).setOnClickListener(this);
        // The adapter must exist before loadCards runs, because loadCards ends by calling
        // notifyDataSetChanged on it.
        adapter = new CardListAdapter(this);
        listView.setAdapter(adapter);
        loadCards();
    }

    private class CardListAdapter extends BaseAdapter {
        private Context mContext;

        public CardListAdapter(Context context) {
            this.mContext = context;
        }

        private class ViewHolder {
            TextView nameView;
            SPImageView selectIcon;
        }

        @Override
        public int getCount() {
            return cardList.size();
        }

        @Override
        public Object getItem(int position) {
            return cardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ViewHolder holder;
            // Row views are recycled. The holder is stored under a keyed tag so it can sit beside
            // the position tag set further down.
            if (convertView == null) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifipay_activity_deposit_selectcard_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) itemView.findViewById(R.id.wifipay_withdraw_card_info);
                holder.selectIcon = (SPImageView) itemView.findViewById(R.id.wifipay_withdraw_card_item_btn);

                itemView.setTag(R.id.wifipay_tag_1, holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag(R.id.wifipay_tag_1);
            }

            // The last row gets a flat background color, and every other row gets the card-desk
            // drawable.
            if (position == cardList.size() - 1) {
                itemView.setBackgroundColor(0xFFFFFF);
            } else {
                itemView.setBackgroundResource(R.drawable.wifipay_wallet_card_desk_bg);
            }
            final SPPayCard card = (SPPayCard) getItem(position);
            holder.nameView.setText(card.getName(balance));
            // Disabled cards get grey text and a disabled row. Android does not deliver click
            // events to a disabled view, so these cards cannot be picked.
            if (card.isEnable()) {
                itemView.setEnabled(true);
                holder.nameView.setTextColor(0xFF333333);
            } else {
                itemView.setEnabled(false);
                holder.nameView.setTextColor(0xFF999999);
            }

            // Selection is matched by seqNum, not by position.
            if (selectedSeqNum == card.seqNum) {
                holder.selectIcon.setSelected(true);
            } else {
                holder.selectIcon.setSelected(false);
            }

            // The position travels on the view so that onClick can find the card. The activity
            // itself is the click listener for every row.
            itemView.setTag(R.id.wifipay_tag_2, position);
            itemView.setOnClickListener(SPDepositSelectCardActivity.this);
            return itemView;
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        int id = v.getId();
        // Row clicks are recognised by the view id that the item layout gives the row.
        if (id == R.id.wifipay_withdraw_card_item) {
            selectedIndex = Integer.parseInt(String.valueOf(v.getTag(R.id.wifipay_tag_2)));
            int seqNum = cardList.get(selectedIndex).seqNum;
            // The list is redrawn only when the choice differs from the current one. finish
            // follows immediately either way.
            if (selectedSeqNum != seqNum) {
                selectedSeqNum = seqNum;
                adapter.notifyDataSetChanged();
            }
            Intent resultIntent = new Intent();
            // The whole SPPayCard object is returned under the extra key bankName, with result
            // code 2.
            resultIntent.putExtra("bankName", cardList.get(selectedIndex));
            setResult(2, resultIntent);
            finish();
        } else if (id == R.id.wifipay_select_card_cancel) {
            finish();
        }
    }

    /**
     * Orders the list in place: first by seqNum ascending, then by a two-pointer pass that swaps
     * disabled cards near the front with enabled cards near the back. A null list or a list of
     * size 0 or 1 is left alone.
     */
    private void sort(List<SPPayCard> list) {
        if (null == list || list.size() <= 1) {
            return;
        }
        // sort by seqNum ASC
        Collections.sort(list, new SeqNumComparator());
        boolean orderChanged = false;
        final int size = list.size();
        // disabled must be moved to tail of list, but keep the seqNum order
        SPPayCard leftItem = null;
        // leftIt walks forward looking for a disabled card, and rightIt walks backward looking for
        // an enabled one. ListIterator.set is not a structural change, so both iterators stay
        // valid after a swap.
        ListIterator<SPPayCard> leftIt = list.listIterator();
        SPPayCard rightItem = null;
        ListIterator<SPPayCard> rightIt = list.listIterator(size);
        int lPos = 0;
        int rPos = size;
        while (true) {
            if (null == leftItem || leftItem.isEnable()) {
                lPos = leftIt.nextIndex();
                leftItem = leftIt.next();
            }
            if (null == rightItem || !rightItem.isEnable()) {
                rPos = rightIt.previousIndex();
                rightItem = rightIt.previous();
            }
            // After the swap the locals are exchanged as well. In the next round the left pointer,
            // now on an enabled card, advances, and the right pointer, now on a disabled card,
            // retreats.
            if (!leftItem.isEnable() && rightItem.isEnable()) {
                leftIt.set(rightItem);
                rightIt.set(leftItem);
                orderChanged = true;
                SPPayCard swapped = leftItem;
                leftItem = rightItem;
                rightItem = swapped;
            }
            // Example with seqNums 1E, 2D, 3E, 4D: round one stops at 1 and 4 with no swap. Round
            // two stops at 2 and 3 and swaps them, giving 1, 3, 2, 4 with lPos 1 and rPos 2, so
            // the loop ends.
            if (rPos - lPos <= 1) {
                // finished sort
                if (orderChanged) {
                    // When both pointers end on enabled cards, the right card also belongs to the
                    // front part.
                    if (rPos > lPos && rightItem.isEnable()) {
                        lPos = rPos;
                    }
                    // lPos becomes the count of enabled cards. In the example leftItem is card 3,
                    // so lPos goes to 2, giving enabled 1, 3 and disabled 2, 4.
                    if (leftItem.isEnable()) {
                        lPos++;
                    }
                    // re-sort enabled and disabled cards
                    List<SPPayCard> enabled = list.subList(0, lPos);
                    Collections.sort(enabled, new SeqNumComparator());
                    List<SPPayCard> disabled = list.subList(lPos, size);
                    Collections.sort(disabled, new SeqNumComparator());
                }
                return;
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes loadCards read the new intent's extras instead of the ones the activity
        // started with.
        setIntent(intent);
        loadCards();
    }

    private void loadCards() {
        cardList.clear();
        // Unless add_card is false, a new-card entry built from select_card_type is appended,
        // creating the list if the intent had none. It is then sorted with the rest.
        boolean showAdd = getIntent().getBooleanExtra("add_card", true);
        ArrayList<SPPayCard> bankList = (ArrayList<SPPayCard>) getIntent().getSerializableExtra("card_list");

        String selectType = getIntent().getStringExtra("select_card_type");
        selectedSeqNum = getIntent().getIntExtra("DEFAULT_PAY", -1);
        balance = getIntent().getStringExtra("sp_balance");
        if (showAdd) {
            if (null == bankList) {
                bankList = new ArrayList<SPPayCard>(1);
            }

            bankList.add(SPPayCard.newCard(selectType));
        }

        sort(bankList);
        if (null != bankList) {
            cardList.addAll(bankList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Orders cards by ascending seqNum, using the difference of the two values.
     */
    private static class SeqNumComparator implements Comparator<SPPayCard> {
        @Override
        public int compare(SPPayCard c1, SPPayCard c2) {
            return c1.seqNum - c2.seqNum;
        }
    }
}
