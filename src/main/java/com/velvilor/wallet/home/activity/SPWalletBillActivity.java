/*
 * Shows the wallet's trade bills as a paged list with sticky section headers, loading them from
 * the server one page at a time for a fixed end time. onCreate fixes the end time and requests the
 * first page. Pull to refresh resets the end time and page and reloads. Scrolling to the end asks
 * for the next page, but only if the last response said one exists. Each current response is added
 * to the shared bills list, which is then handed whole to the adapter, and tapping a row opens
 * SPWalletBillDetailActivity with that bill.
 */
package com.velvilor.wallet.home.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.DateUtils;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.helper.PackageChecker;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter2;
import com.velvilor.wallet.framework.widget.stickylistheaders.OnLoadMoreListener;
import com.velvilor.wallet.framework.widget.stickylistheaders.OnRefreshListener;
import com.velvilor.wallet.framework.widget.stickylistheaders.SPStickyListHeadersListView;
import com.velvilor.wallet.home.bean.SPHomeEntryType;
import com.velvilor.wallet.home.bill.BillListAdapter;
import com.velvilor.wallet.home.request.TradeInfoRequest;
import com.velvilor.wallet.home.response.SPWalletDetailResp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for item clicks, sticky header changes, load-more and refresh,
 * so every list callback works on this activity's fields.
 */
public class SPWalletBillActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,
        SPStickyListHeadersListView.OnStickyHeaderChangedListener,
        SPStickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        OnLoadMoreListener,
        OnRefreshListener {

    /**
     * Receives the whole accumulated bills list after each response, not just the newest page.
     */
    public BillListAdapter adapter;

    protected SPStickyListHeadersListView stickyListView;
    /**
     * One-based page counter. Each request keeps the value it was sent with, so a page 1 response
     * clears the list.
     */
    private int pageNum = 1;

    /**
     * Upper bound of the current listing, set in init and again on each refresh; all pages of one
     * listing share it, and responses compare against it to tell current results from old ones.
     */
    private long endTime;

    /**
     * Rows gathered across all loaded pages, in server order; list position p shows bills.get(p -
     * 1), as onItemClick relies on.
     */
    private List<SPWalletDetailResp.ResultObjectBean.ListBean> bills = new ArrayList<SPWalletDetailResp.ResultObjectBean.ListBean>();

    /**
     * Copied from each response that carries a resultObject; load-more sends a request only while
     * it is true, and its negation sets the list's no-more-data state.
     */
    private boolean hasNextPage = false;

    private ImageView noTradeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.wifipay_home_bill_main);

        setTitleName(ResourceUtils.getString(R.string.wifipay_bill_title));
        stickyListView = (SPStickyListHeadersListView) findViewById(R.id.wifipay_home_bill_main_list);
        noTradeImageView = (ImageView) findViewById(R.id.wifipay_home_bill_no_trade_imageview);

        // init must run before loadBills, because it sets endTime and creates the adapter that the
        // response handler fills.
        init();
        loadBills();
    }

    private void init() {
        endTime = System.currentTimeMillis();

        adapter = new BillListAdapter(this);
        initListView();
        try {
            // The analytics session starts only when no "source" extra is passed; any exception
            // here is printed and ignored, so the list still loads.
            String source = getIntent().getStringExtra("source");
            if (TextUtils.isEmpty(source)) {
                AnalyticsReporter2.startSession(this, SPHomeEntryType.BILL.getType(), SPHomeEntryType.BILL.getType());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initListView() {
        stickyListView.setOnItemClickListener(this);
        stickyListView.setOnStickyHeaderChangedListener(this);
        stickyListView.setOnStickyHeaderOffsetChangedListener(this);
        // The footer is inflated without a parent and handed to the list view as its load-more
        // footer.
        stickyListView.setFooterView(this.getLayoutInflater().inflate(R.layout.wifipay_home_bill_main_footer, null));
        // While the adapter has no rows, the list shows the no-trade layout instead.
        stickyListView.setEmptyView(findViewById(R.id.wifipay_home_bill_no_trade_layout));
        stickyListView.setDrawingListUnderStickyHeader(true);
        stickyListView.setAreHeadersSticky(true);
        stickyListView.setAdapter(adapter);
        stickyListView.setLoadMoreListener(this);
        stickyListView.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AutoTrackHelper.trackItemClick(parent, view, position);

        // Position 0 never opens a bill and position p maps to bills.get(p - 1); for example, a
        // tap on position 3 opens bills.get(2). Positions past the loaded bills are ignored.
        if (null != bills && position > 0 && bills.size() > position - 1) {
            openBillDetail(bills.get(position - 1));
        }
    }

    /**
     * The bill goes as a Serializable under "bill_detail", which SPWalletBillDetailActivity reads
     * back in loadBillFromIntent, along with a "wallet_bill" flag of "1".
     */
    private void openBillDetail(SPWalletDetailResp.ResultObjectBean.ListBean item) {
        Intent intent = new Intent(this, SPWalletBillDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bill_detail", item);
        intent.putExtras(bundle);
        intent.putExtra("wallet_bill", "1");
        startActivity(intent);
    }

    /**
     * @描述： "加载更多"侦听器
     */
    @Override
    public void onLoadMore() {
        pageNum++;
        // A request for the incremented page is sent only while the last response reported a next
        // page.
        if (hasNextPage) {
            reloadBills();
        }
    }

    // 刷新侦听器
    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 with a new endTime, so any response still in flight from the
        // old listing fails the endTime check and is dropped.
        pageNum = 1;
        endTime = System.currentTimeMillis();

        reloadBills();
    }

    /**
     * Refresh and load-more both go through this protected hook, which by default just runs
     * loadBills.
     */
    protected void reloadBills() {
        loadBills();
    }

    private void loadBills() {
        TradeInfoRequest request = new TradeInfoRequest();
        // endTime is sent formatted by DateUtils, and pagenum is the one-based page counter.
        request.addParam("endTime", DateUtils.formatDateTime(endTime));
        request.addParam("pagenum", pageNum);
        // The page and end time are captured when the request is sent, because a refresh or
        // load-more may change the fields before the callback runs.
        final int requestPageNum = pageNum;
        final long requestEndTime = endTime;

        request.buildNetCall().enqueue(new GenericNetCallback<SPWalletDetailResp>() {
            @Override
            public void onSuccess(@NonNull SPWalletDetailResp result, Object rawResult) {
                onBillsResponse(result, rawResult);
            }

            @Override
            public void onStart(Object rawRequest) {
                super.onStart(rawRequest);
                // Any loading dialog is dismissed as soon as the call starts; the list's own
                // loading indicator is stopped only when a current response arrives.
                dismissLoadingDialog();
            }

            public void onBillsResponse(@NonNull SPWalletDetailResp result, Object rawResult) {
                // A response from a listing that a refresh has since replaced is ignored.
                if (requestEndTime != endTime) {
                    return;
                }

                stickyListView.stopLoading();

                // For example, page 1 with 20 bills leaves 20 rows, and page 2 with 15 more then
                // gives 35.
                if (requestPageNum == 1) {
                    bills.clear();
                }

                // hasNextPage keeps its previous value when the response has no resultObject.
                if (result != null && result.resultObject != null) {
                    hasNextPage = result.resultObject.hasNextPage;
                }

                // parseBills returns null when the response has no list, and then nothing is
                // appended.
                List<SPWalletDetailResp.ResultObjectBean.ListBean> newBills = parseBills(result);
                if (newBills != null) {
                    bills.addAll(newBills);
                }

                // On the primary host app the image is hidden when there are no bills and shown
                // otherwise; on any other host it is always shown.
                if (PackageChecker.isPrimaryHostApp()) {
                    if (bills != null && bills.size() <= 0) {
                        noTradeImageView.setVisibility(View.GONE);
                    } else {
                        noTradeImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noTradeImageView.setVisibility(View.VISIBLE);
                }


                adapter.setBills(bills);

                // 判断加载更多的标志
                stickyListView.setNoMoreData(!hasNextPage);
            }

            @Override
            public void onCancel(Object rawRequest) {
                super.onCancel(rawRequest);
                // Cancelling only clears dialogs and leaves bills, paging state and the list's
                // loading state unchanged.
                clearDialogs();
            }
        });
    }

    /**
     * Fills extra fields on each bill from its ext JSON string, then copies the bills into a new
     * ArrayList that holds the same, now updated, objects. Returns null when the response, its
     * resultObject or its list is null, and an empty list for an empty one.
     */
    protected List<SPWalletDetailResp.ResultObjectBean.ListBean> parseBills(SPWalletDetailResp loadedTrade) {
        List<SPWalletDetailResp.ResultObjectBean.ListBean> list = null;
        if (loadedTrade != null) {
            if (loadedTrade.resultObject != null && loadedTrade.resultObject.list != null) {
                List<SPWalletDetailResp.ResultObjectBean.ListBean> bills = loadedTrade.resultObject.list;

                for (int i = 0; i < bills.size(); i++) {
                    // Bills with an empty ext are left as they are, and each field is set only
                    // when its key is present in the JSON.
                    if (!TextUtils.isEmpty(bills.get(i).ext)) {
                        try {
                            JSONObject extJson = new JSONObject(bills.get(i).ext);
                            if (extJson.has("isOncentActivity")) {
                                bills.get(i).isOncentActivity = extJson.getString("isOncentActivity");
                            }
                            if (extJson.has("cardNo")) {
                                bills.get(i).oncentCardNo = extJson.getString("cardNo");
                            }
                            if (extJson.has("passwd")) {
                                bills.get(i).oncentPasswd = extJson.getString("passwd");
                            }

                            if (extJson.has("type")) {
                                bills.get(i).activityType = extJson.getString("type");
                            }

                            if (extJson.has("activityInfo")) {
                                bills.get(i).activityInfo = extJson.getString("activityInfo");
                            }

                        } catch (JSONException e) {
                            // A malformed ext only skips that bill; the loop goes on with the next
                            // one.
                            e.printStackTrace();
                        }
                    }
                }

                int size = bills.size();
                list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(bills.get(i));
                }
            }

        }
        return list;
    }


    @TargetApi(11)
    @Override
    public void onStickyHeaderChanged(SPStickyListHeadersListView list, View header, int itemPosition, long headerId) {
        // The header that becomes sticky starts fully opaque, undoing any fade left by the offset
        // callback.
        header.setAlpha(1);
    }

    @TargetApi(11)
    @Override
    public void onStickyHeaderOffsetChanged(SPStickyListHeadersListView list, View header, int offset) {
        // View.setAlpha needs API 11, so older devices keep the header opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Alpha falls linearly with the offset; for example, a 100 px header at offset 25 gets
            // 1 - 25/100 = 0.75, and it reaches 0 at an offset equal to its height.
            float alpha = 1 - (float) offset / header.getMeasuredHeight();
            header.setAlpha(alpha);
        }
    }
}
