/*
 * Adapter for a bill list with sticky month headers and section indexing. setBills stores the
 * bills and rebuilds, in order, the section start positions (this step also fills the per-bill
 * group index), the section titles and one month summary per bill, then notifies the list. Each
 * row shows a title, trade day, signed amount and status, all colored by the bill's direction and
 * status. Headers show a month label relative to the year and month captured at construction.
 * setBills must be called with a non-empty list before getHeaderId or the section methods are
 * used, because their arrays are null until then.
 */
package com.velvilor.wallet.home.bill;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velvilor.core.util.DateUtils;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.framework.widget.stickylistheaders.StickyListHeadersAdapter;
import com.velvilor.wallet.home.response.SPWalletDetailResp;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BillListAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    /**
     * tradeTime strings are parsed with this layout when building header labels.
     */
    private final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared by all header bindings; formatHeaderDate overwrites its time on each call.
     */
    private Calendar calendar;
    private List<SPWalletDetailResp.ResultObjectBean.ListBean> bills;
    private DateFormat dateParser;
    private List<MonthSummary> monthSummaries;
    /**
     * Running totals that addMonthSummary formats into each summary. buildMonthSummaries resets
     * them at its start and at each month change.
     */
    private float incomeTotal = 0f;
    private float expenseTotal = 0f;

    /**
     * Year and 1-based month captured once at construction. Header labels compare against these,
     * so they do not move on if the adapter outlives a month change.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * Position of the first bill of each group, in list order. An empty or null bill list gives an
     * empty array.
     */
    private int[] sectionStarts;
    private String[] sectionTitles;
    /**
     * Group index for each bill position. It is rebuilt only for non-empty bill lists, so
     * otherwise it keeps its previous contents.
     */
    private ArrayList<Integer> itemMonthIndex;

    public BillListAdapter(Context context) {
        // The application context is kept so the adapter holds no reference to the passed context.
        // The inflater still uses the passed context for inflating.
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        calendar = Calendar.getInstance();
        dateParser = new SimpleDateFormat(DATE_FORMAT);

        calendar.setTime(new Date());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 to match formatHeaderDate.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
    }

    public void setBills(List<SPWalletDetailResp.ResultObjectBean.ListBean> bills) {
        this.bills = bills;
        // computeSectionStarts must run before buildSectionTitles, which reads the new
        // sectionStarts. It also fills itemMonthIndex for getHeaderId.
        this.sectionStarts = computeSectionStarts();
        this.sectionTitles = buildSectionTitles();
        buildMonthSummaries();
        this.notifyDataSetChanged();
    }

    /**
     * Walks the bills in order and gives each one a month-group index in itemMonthIndex. A new
     * group starts whenever a bill's yyyy-MM differs from that of the group's first bill, so
     * months A, A, B, A give [0, 0, 1, 2]. The returned array has one entry per group, holding the
     * position of that group's first bill.
     */
    private int[] computeSectionStarts() {
        int[] sectionStarts = {};
        if (bills != null && bills.size() > 0) {
            ArrayList<Integer> sectionStartList = new ArrayList<Integer>();
            itemMonthIndex = new ArrayList<Integer>();
            // Comparison starts from the first bill, so that bill never opens a new group, and
            // group 0 is seeded at position 0.
            String lastMonth = bills.get(0).tradeTime;
            int index = 0;
            sectionStartList.add(0);
            for (SPWalletDetailResp.ResultObjectBean.ListBean bill : bills) {
                String thisMonth = bill.tradeTime;
                boolean flag = DateUtils.isSameTime(thisMonth, lastMonth, "yyyy-MM");
                if (!flag) {
                    index++;
                    // One index is added per bill, so the list size at this point equals the
                    // current bill's position.
                    sectionStartList.add(itemMonthIndex.size());
                    lastMonth = thisMonth;
                }
                itemMonthIndex.add(index);

            }
            sectionStarts = new int[sectionStartList.size()];
            for (int i = 0; i < sectionStartList.size(); i++) {
                sectionStarts[i] = sectionStartList.get(i);
            }
        }
        return sectionStarts;
    }

    // Adds one summary per item, filled up whenever the month changes and at the last item
    private void buildMonthSummaries() {
        if (bills != null && bills.size() > 0) {
            String lastMonth = "";
            String thisMonth = bills.get(0).tradeTime;
            monthSummaries = new ArrayList<MonthSummary>();
            int billSize = bills.size();
            incomeTotal = 0f;
            expenseTotal = 0f;
            for (int i = 0; i < billSize; i++) {
                String tradeTime = bills.get(i).tradeTime;
                boolean flag = DateUtils.isSameTime(bills.get(i).tradeTime, thisMonth, "yyyy-MM");
                if (!flag) {
                    thisMonth = tradeTime;
                    // Fills every earlier position not yet covered, giving each bill of the
                    // finished month the totals as they stand before the reset below.
                    for (int index = monthSummaries.size(); index < i; index++) {
                        addMonthSummary();
                    }
                    incomeTotal = 0f;
                    expenseTotal = 0f;
                }
                flag = DateUtils.isSameTime(lastMonth, thisMonth, "yyyy-MM");
                if (!flag) {
                    lastMonth = thisMonth;
                }
                // On the last bill, the remaining positions are filled so there are exactly
                // billSize summaries. For months A, A, B, two are added at i = 2 and one more
                // here.
                if (billSize - 1 == i) {
                    for (int j = monthSummaries.size(); j < billSize; j++) {
                        addMonthSummary();
                    }
                }
            }
        }
    }

    private void addMonthSummary() {
        // Totals are formatted to two decimals with DecimalFormat's default half-even rounding, so
        // 12.5f gives "12.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String income = decimalFormat.format(this.incomeTotal);
        String expense = decimalFormat.format(this.expenseTotal);
        MonthSummary ms = new MonthSummary(income, expense);
        monthSummaries.add(ms);
    }

    private String[] buildSectionTitles() {
        if (sectionStarts == null || sectionStarts.length == 0)
            return new String[]{};
        final String[] titles = new String[sectionStarts.length];
        for (int i = 0; i < sectionStarts.length; i++) {
            // The section title is the raw tradeTime of the section's first bill, not a formatted
            // month label.
            titles[i] = bills.get(sectionStarts[i]).tradeTime;
        }
        return titles;
    }

    @Override
    public int getCount() {
        // A null bill list shows as zero rows.
        return bills == null ? 0 : bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = mInflater.inflate(R.layout.wifipay_home_bill_list_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.wifipay_home_bill_item_title);
            holder.statusView = (TextView) convertView.findViewById(R.id.wifipay_home_bill_item_status);
            holder.timeView = (TextView) convertView.findViewById(R.id.wifipay_home_bill_item_time);
            holder.amountView = (TextView) convertView.findViewById(R.id.wifipay_home_bill_item_money);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        SPWalletDetailResp.ResultObjectBean.ListBean bill = bills.get(position);
        holder.titleView.setText(getTitle(bill));
        holder.timeView.setText(formatTradeDay(bill.tradeTime));
        holder.amountView.setText(getSignedAmount(bill));
        holder.amountView.setTextColor(getAmountColor(bill));
        holder.statusView.setText(bill.statusDesc);

        // status must be a numeric string, because Integer.valueOf throws NumberFormatException
        // otherwise. Statuses 0 and 3 get the ef6f07 color and all others the b6b6b6 color.
        int status = Integer.valueOf(bill.status);
        if (status == 0 || status == 3) {
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.wifipay_color_ef6f07));
        } else {
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.wifipay_color_b6b6b6));
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.wifipay_home_bill_list_header, parent, false);
            holder.dateView = (TextView) convertView.findViewById(R.id.wifipay_bill_item_header_date);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The label comes from this position's own bill. Positions with the same header id are in
        // the same month, so any of them gives the same label.
        holder.dateView.setText(formatHeaderDate(bills.get(position).tradeTime));

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive bills in one month share a header id. A month that shows up again after
        // another month gets a new id and a new header.
        return itemMonthIndex.get(position);
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped: with 3 sections, 5 maps to section 2 and -1 to
        // section 0.
        if (sectionStarts.length == 0)
            return 0;
        if (section >= sectionStarts.length)
            section = sectionStarts.length - 1;
        else if (section < 0)
            section = 0;
        return sectionStarts[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section just before the first start beyond the position. With starts [0, 4,
        // 9], position 5 gives 1 and position 12 gives 2.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }

        return sectionStarts.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    private String formatTradeDay(String day) {
        String ret = "";
        // Keeps the first 11 characters, which for the yyyy-MM-dd HH:mm:ss layout is the date and
        // the following space. Strings of 11 or fewer characters give an empty result.
        if (day != null && !"".equals(day) && day.length() > 11)
            ret = day.substring(0, 11);
        return ret;
    }

    private String getTitle(SPWalletDetailResp.ResultObjectBean.ListBean bill) {
        String ret = bill.bizDesc;
        // Only transfers replace bizDesc with fixed text. Direction 2 selects the income text and
        // anything else, an empty direction too, the outgoing text.
        if ("transfer".equals(bill.bizCode)) {
            if (!TextUtils.isEmpty(bill.direction) && Integer.valueOf(bill.direction) == 2) {
                ret = mContext.getString(R.string.wifipay_bill_transfer_income_simple);
            } else
                ret = mContext.getString(R.string.wifipay_bill_transfer_out_simple);
        }
        return ret;
    }

    public static String getSignedAmount(SPWalletDetailResp.ResultObjectBean.ListBean bill) {
        if (bill == null)
            return "";
        String ret;
        // Direction 2 or a deposit counts as a credit and gets "+"; everything else, an empty
        // direction too, gets "-". The amount is appended as given. Keep this rule in step with
        // getAmountColor.
        int direction = TextUtils.isEmpty(bill.direction) ? 0 : Integer.valueOf(bill.direction);
        String amount = bill.amount;

        if (direction == 2
                || "deposit".equals(bill.bizCode)) {
            ret = "+" + amount;
        } else
            ret = "-" + amount;
        return ret;
    }

    public static int getAmountColor(SPWalletDetailResp.ResultObjectBean.ListBean bill) {
        int ret;
        // Same credit rule as getSignedAmount: credits use opaque red (ARGB 0xffff0000), others
        // the 333333 color resource. Unlike that method there is no null check, so bill must be
        // non-null.
        if ((!TextUtils.isEmpty(bill.direction) && Integer.valueOf(bill.direction) == 2)
                || "deposit".equals(bill.bizCode)) {
            ret = 0xffff0000;
        } else
            ret = ResourceUtils.getColor(R.color.wifipay_color_333333);
        return ret;
    }

    private String formatHeaderDate(String dayTime) {
        String ret = "";
        if (dayTime != null && !"".equals(dayTime)) {
            // Only strings longer than 11 characters are parsed. If parsing fails, d keeps the
            // current time, so the label falls into the current-month case.
            if (dayTime.length() > 11) {
                Date d = new Date();
                try {
                    d = dateParser.parse(dayTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                calendar.setTime(d);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;

                // An earlier year gets a "year.month" label. The current month gets its own
                // string. Any other case, a later year included, gets just the month number in the
                // history format.
                if (year < currentYear) {
                    ret = String.format(mContext.getString(R.string.wifipay_bill_his_month), year + "." + month);
                } else if (year == currentYear && month == currentMonth) {
                    ret = mContext.getString(R.string.wifipay_bill_cur_month);
                } else
                    ret = String.format(mContext.getString(R.string.wifipay_bill_his_month), "" + month);
            }
        }
        return ret;
    }

    /**
     * Caches an item row's four text views in the row's tag so recycled rows skip findViewById.
     */
    class ItemViewHolder {
        TextView titleView;
        TextView statusView;
        TextView timeView;
        TextView amountView;
    }

    class HeaderViewHolder {
        TextView dateView;
    }

    /**
     * Holds one bill position's income and expense totals, already formatted as two-decimal
     * strings.
     */
    class MonthSummary {
        String income;
        String expense;

        public MonthSummary(String income, String expense) {
            this.income = income;
            this.expense = expense;
        }
    }
}
