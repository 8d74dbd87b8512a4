/*
 * Wallet home header with three tappable slots, a balance line and an advertisement marquee. The
 * presenter's SPApplicationResp reaches bindResponse, which splits elementList by pageType into
 * the response's buckets and passes the WALLET_INDEX bucket to setData. setData fills the left,
 * middle and right slots from entries 0, 1 and 2 and keeps the list, which onClick later indexes
 * with the same positions. The balance comes from setBalance or, when none was set and the user is
 * logged in, from the personal store; setMarquee drives the embedded SPMarqueeView.
 */
package com.velvilor.wallet.home.homepage.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.util.ClickGuard;
import com.velvilor.imageloader.ImageLoader;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.AuthService;
import com.velvilor.wallet.bizbase.bean.SPTheme;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.framework.widget.SPRelativeLayout;
import com.velvilor.wallet.home.base.BasePresenter;
import com.velvilor.wallet.home.base.SPPresentBaseView;
import com.velvilor.wallet.home.bean.SPAdvertDetail;
import com.velvilor.wallet.home.bean.SPSettingType;
import com.velvilor.wallet.home.homepage.bean.SPApplicationBean;
import com.velvilor.wallet.home.homepage.bean.SPApplicationResp;
import com.velvilor.wallet.home.homepage.presenter.SPHomeHeadPresenter;
import com.velvilor.wallet.home.listener.ItemClickListener;
import com.velvilor.wallet.home.manager.HomeActionHelper;

import java.util.List;

public class SPHomeHeadView extends SPPresentBaseView implements View.OnClickListener {

    private SPRelativeLayout leftLayout;
    private SPRelativeLayout middleLayout;
    private SPRelativeLayout rightLayout;
    private ImageView leftImage;
    private ImageView middleImage;
    private ImageView rightImage;
    private TextView leftText;
    private TextView middleText;
    private TextView rightText;
    private TextView balanceText;
    private ItemClickListener listener;
    private List<SPApplicationBean> appList;
    public SPTheme theme;
    private String balance;
    private int homeType;
    private int[] defaultIcons;
    private LinearLayout headLayout;
    private SPMarqueeView marqueeView;


    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public SPHomeHeadView(Context context) {
        super(context);
        init();
    }

    public SPHomeHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SPHomeHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Placeholder drawables per slot, index 0 for left through 2 for right, in the same bill,
        // remain, bankcard order as the SPApplicationBean factory entries.
        defaultIcons = new int[]{R.drawable.wifipay_home_header_bill_n, R.drawable.wifipay_home_header_remain_n, R.drawable.wifipay_home_header_bankcard_n};
        // Views must exist before initListeners attaches click handlers to the three slot layouts.
        initViews();
        initAdapter();
        initListeners();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wifipay_view_home_head, this);
        marqueeView = (SPMarqueeView) findViewById(R.id.wifipay_home_head_marquee);
        theme = AppInfo.getTheme();
        headLayout = (LinearLayout) findViewById(R.id.layout_wifipay_view_home_head);
        // Without a theme the header keeps its layout background; a color string that
        // Color.parseColor can't read throws IllegalArgumentException.
        if (theme != null) {
            headLayout.setBackgroundColor(Color.parseColor(theme.getThemeColor()));
        }
        leftImage = (ImageView) findViewById(R.id.wifipay_home_head_left_image);
        middleImage = (ImageView) findViewById(R.id.wifipay_home_head_middle_image);
        rightImage = (ImageView) findViewById(R.id.wifipay_home_head_right_image);
        leftText = (TextView) findViewById(R.id.wifipay_home_head_left_text);
        middleText = (TextView) findViewById(R.id.wifipay_home_head_middle_text);
        balanceText = (TextView) findViewById(R.id.wifipay_home_head_content_balance);
        rightText = (TextView) findViewById(R.id.wifipay_home_head_right_text);

        leftLayout = (SPRelativeLayout) findViewById(R.id.wifipay_rl_left);
        middleLayout = (SPRelativeLayout) findViewById(R.id.wifipay_rl_middle);
        rightLayout = (SPRelativeLayout) findViewById(R.id.wifipay_rl_right);
    }

    /**
     * Stores the listener used by onClick, then asks the presenter to load the header data.
     */
    public void setParams(int homeType, ItemClickListener listener) {
        this.homeType = homeType;
        this.listener = listener;
        ((SPHomeHeadPresenter) presenter).loadData();
    }

    public void initAdapter() {
    }

    public void initListeners() {
        leftLayout.setOnClickListener(this);
        middleLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before any filtering, so guarded or ignored taps are still
        // recorded.
        AutoTrackHelper.trackViewClick(v);
        // appList stays null until setData accepts a list of at least three entries, so taps
        // before then do nothing; taps for which ClickGuard.isFastClick() returns true are dropped
        // too.
        if (!ClickGuard.isFastClick() && appList != null){
            if (v == leftLayout) {
                // Slot positions map straight to list indices: left 0, middle 1, right 2, matching
                // what setData displayed.
                listener.onItemClick(v, appList.get(0), "HomeHeadView", 0);

            } else if (v == middleLayout) {
                listener.onItemClick(v, appList.get(1), "HomeHeadView", 1);

            } else if (v == rightLayout) {
                listener.onItemClick(v, appList.get(2), "HomeHeadView", 2);

            }
        }
    }

    public void bindResponse(SPBaseNetResponse response) {
        // Expects an SPApplicationResp with a non-null elementList in which every bean has a
        // non-null pageType; otherwise this method throws.
        SPApplicationResp resp = (SPApplicationResp) response;

        // An empty elementList adds nothing, so setData receives an empty listHeader and leaves
        // the header as it was.
        if (resp.resultObject.elementList.size() > 0) {

            // Keeps server order within each bucket; newOrderBy is not called, so the slots follow
            // elementList order, not orderBy.
            for (SPApplicationBean bean : resp.resultObject.elementList) {
                // Matches against the enum constant names: pageType WALLET_INDEX goes to
                // listHeader, WALLET_MONEY to listAlipay, and any other value to listPay.
                if (bean.pageType.equals(SPSettingType.WALLET_INDEX.name())) {
                    resp.resultObject.listHeader.add(bean);
                } else if (bean.pageType.equals(SPSettingType.WALLET_MONEY.name())) {
                    resp.resultObject.listAlipay.add(bean);
                } else {
                    resp.resultObject.listPay.add(bean);
                }
            }
        }

        setData(resp.resultObject.listHeader);
    }

    public void showError(@NonNull ErrorInfo error) {

    }

    protected SPHomeHeadPresenter newPresenter() {
        return new SPHomeHeadPresenter(homeType);
    }

    /**
     * Needs at least three entries, one per slot. A null list or one with fewer than three entries
     * leaves the header as it is.
     * logApplicationClick runs once per slot as it is filled.
     */
    public void setData(List<SPApplicationBean> appList) {
        if (appList != null && appList.size() >= 3) {
            this.appList = appList;
            // Each slot loads its entry's iconUrl, with the matching defaultIcons drawable as
            // placeholder.
            int defaultIcon = defaultIcons[0];
            ImageLoader.getInstance().loadWithPlaceholder(appList.get(0).iconUrl, leftImage, defaultIcon, 0);
            HomeActionHelper.logApplicationClick(appList, 0);
            defaultIcon = defaultIcons[1];
            ImageLoader.getInstance().loadWithPlaceholder(appList.get(1).iconUrl, middleImage, defaultIcon, 0);
            HomeActionHelper.logApplicationClick(appList, 1);
            defaultIcon = defaultIcons[2];
            ImageLoader.getInstance().loadWithPlaceholder(appList.get(2).iconUrl, rightImage, defaultIcon, 0);
            HomeActionHelper.logApplicationClick(appList, 2);

            leftText.setText(appList.get(0).elementName);
            middleText.setText(appList.get(1).elementName);
            rightText.setText(appList.get(2).elementName);
            // Balance precedence: a value given to setBalance wins, e.g. "12.50" shows as "¥
            // 12.50"; otherwise a logged-in user sees the stored sp_balance_key value; otherwise
            // the text is left as it is.
            if (!TextUtils.isEmpty(balance)) {
                balanceText.setText("¥ " + balance);
            } else if (isLogin()) {
                String tbalance = StoreFactory.personalStore().get("sp_balance_key");
                if (!TextUtils.isEmpty(tbalance)) {
                    balanceText.setText("¥ " + tbalance);
                }
            }
        }
    }

    /**
     * Counts as logged out when no AuthService is registered.
     */
    private boolean isLogin() {
        AuthService authState = ServiceManager.getInstance().getAuthService();
        if (authState != null) {
            return authState.isLogin();
        }
        return false;
    }

    /**
     * Stores the value so later setData calls show it; a null or empty value shows the placeholder
     * string resource instead.
     */
    public void setBalance(String balance) {
        this.balance = balance;
        if (TextUtils.isEmpty(balance)) {
            balanceText.setText(getContext().getString(R.string.wifipay_home_header_content_price));
        } else {
            balanceText.setText("¥ " + balance);
        }
    }

    /**
     * A null advert hides the marquee; SPMarqueeView.setData ignores null, so its previous content
     * stays behind the hidden view.
     */
    public void setMarquee(SPAdvertDetail advertDetail) {
        marqueeView.setVisibility(advertDetail != null ? View.VISIBLE : View.GONE);
        marqueeView.setData(advertDetail);
    }
}
