/*
 * Home-page grid of sub-app tiles in three columns, fed from the first category of a
 * SPHomeInfoResp. Construction inflates the layout and wires an empty list shared with
 * SPHomeGridAdapter. setParams stores the click listener and starts the presenter's load, whose
 * result reaches bindResponse. bindResponse refills the shared list in place, and onViewClick maps
 * a tapped child back to its category entry for the ItemClickListener.
 */
package com.velvilor.wallet.home.homepage.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.home.base.BasePresenter;
import com.velvilor.wallet.home.base.SPPresentBaseView;
import com.velvilor.wallet.home.bean.SPCategoryBean;
import com.velvilor.wallet.home.bean.SPSubApp;
import com.velvilor.wallet.home.bill.SPHomeGridAdapter;
import com.velvilor.wallet.home.homepage.bean.SPHomeInfoResp;
import com.velvilor.wallet.home.homepage.presenter.SPHomeGridPresenter;
import com.velvilor.wallet.home.listener.ItemClickListener;
import com.velvilor.wallet.home.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class SPHomeGridView extends SPPresentBaseView implements ViewClickListener {

    private SPHomeGridAdapter adapter;
    private List<SPSubApp> appList;
    private ItemClickListener listener;
    private TextView titleView;
    private View grayStrip;
    private SPCategoryBean categoryBean;
    private int homeType;
    private RecyclerView mRecyclerView;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public SPHomeGridView(Context context) {
        super(context);
        init();
    }

    public SPHomeGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SPHomeGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * initViews must run first because initAdapter configures the mRecyclerView found there.
     */
    public void init() {
        initViews();
        initAdapter();
        initListeners();
    }

    public void initViews() {
        // Inflating with this as root adds the layout's children to this view, which is why the
        // findViewById calls below resolve.
        LayoutInflater.from(getContext()).inflate(R.layout.wifipay_view_home_grid, this);
        titleView = (TextView) findViewById(R.id.wifipay_tv_title);
        grayStrip = findViewById(R.id.wifipay_gray_strip);
        mRecyclerView = (RecyclerView) findViewById(R.id.wifipay_rv_grid);
    }

    /**
     * The listener is stored before the load starts, so it exists by the time clicks on the loaded
     * tiles arrive.
     */
    public void setParams(int homeType, ItemClickListener listener) {
        this.homeType = homeType;
        this.listener = listener;
        ((SPHomeGridPresenter) presenter).loadData();
    }

    public void initAdapter() {
        appList = new ArrayList<>();
        // The adapter keeps this same list instance; bindResponse clears and refills it rather
        // than replacing it, so notifyDataSetChanged is enough to show new data.
        adapter = new SPHomeGridAdapter(getContext(), appList);
        mRecyclerView.setHasFixedSize(true);
        // Three columns: seven sub-apps lay out as rows of 3, 3 and 1.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        adapter.setViewClickListener(this);
    }

    public void initListeners() {
    }

    @Override
    public void onViewClick(View view) {
        int position = mRecyclerView.getChildAdapterPosition(view);
        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view without a
        // current adapter position, so such clicks are ignored.
        if (position >= 0) {
            // Reads categoryBean.subAppList, which after bindResponse holds the same entries in
            // the same order as appList.
            listener.onItemClick(view, categoryBean.subAppList.get(position), "HomeGridView", position);
        }
    }

    public SPHomeGridAdapter getAdapter() {
        return adapter;
    }

    public void bindResponse(SPBaseNetResponse response) {
        // Any response type other than SPHomeInfoResp throws ClassCastException here.
        SPHomeInfoResp resp = (SPHomeInfoResp) response;

        // Only the first category is shown; an empty category list leaves the previous tiles,
        // title and strip unchanged.
        if (resp.resultObject.categoryList.size() > 0) {
            categoryBean = resp.resultObject.categoryList.get(0);
            grayStrip.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            appList.clear();
            appList.addAll(categoryBean.subAppList);
            adapter.notifyDataSetChanged();
        }
    }

    public void showError(@NonNull ErrorInfo error) {

    }

    protected SPHomeGridPresenter newPresenter() {
        return new SPHomeGridPresenter(homeType);
    }

}
