/*
 * Shows the payment settings screen: a header with the masked login name and real-name status,
 * password rows, and a list of payment items. On every resume it queries the account again to
 * refresh the header and password rows. Unless EnvConfig.isOtherEnabled() is true, it also queries
 * the transfer arrival time. The item list is read from a cache file, with built-in defaults as
 * the fallback. The list click handler and the transfer subtitle update both use the shared
 * applicationResp. clickSkip routes row taps, and most of them require a network. A hidden area in
 * the title bar opens a debug dialog after six fast taps.
 */
package com.velvilor.wallet.home.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.analysis.tool.AppLog;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.net.async.CacheNetCall;
import com.velvilor.core.net.async.JsonCallback;
import com.velvilor.core.util.AppUtils;
import com.velvilor.core.util.NetworkUtil;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.core.util.StringMasker;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.net.cache.CacheFiles;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.other.ServerUrlConfig;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.charge_transfer_withdraw.request2.DelayTransferQueryRequest;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPQueryTransferTime;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPRelativeLayout;
import com.velvilor.wallet.home.advert.cache.AdvertCache;
import com.velvilor.wallet.home.bean.SPSettingType;
import com.velvilor.wallet.home.bill.SettingAdapter;
import com.velvilor.wallet.home.homepage.bean.SPApplicationBean;
import com.velvilor.wallet.home.homepage.bean.SPApplicationResp;
import com.velvilor.wallet.home.manager.DefaultHomeDataProvider;
import com.velvilor.wallet.home.redpoint.RedPointKeys;
import com.velvilor.wallet.home.widget.SPSettingListView;
import com.velvilor.wallet.user.activity.realname.activity.SPNoRealNameActivity;
import com.velvilor.wallet.user.activity.realname.activity.SPPersonalDataActivity;
import com.velvilor.wallet.user.activity.realname.tracking.RealNameTracker;
import com.velvilor.wallet.user.modifypassword.ModifyPwdPresenter;
import com.velvilor.wallet.user.modifypassword.RetrievePwdPresenter;

import java.util.List;

public class SPSettingActivity extends BaseActivity implements View.OnClickListener {
    private SPRelativeLayout headerLayout;
    private TextView headerTitle;
    private TextView headerNumber;
    private ImageView approveIcon;
    private ImageView namePointIcon;
    private SPRelativeLayout nameApproveLayout;
    private SPRelativeLayout alterPasswordLayout;
    private SPRelativeLayout forgetPasswordLayout;
    private SPRelativeLayout passwordApproveLayout;
    private TextView contactNumber;
    /**
     * Latest successful account query. It is null until loadApproveStatus succeeds, and clickSkip
     * and openFeedback read it.
     */
    private SPHomeCztInfoResp homeInfo;
    private SPSettingListView settingList;
    /**
     * Adapter over applicationResp; null until the cache read or its fallback builds it, so
     * setTransferSubTitle checks it before notifying.
     */
    private SettingAdapter listAdapter;
    /**
     * Items backing the list, set by the cache read or the default fallback; item clicks and
     * setTransferSubTitle read them, and the subtitle update changes them in place.
     */
    private SPApplicationResp applicationResp;
    private LinearLayout headerGroup;
    private TextView goRealNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on each resume rather than once in onCreate lets the header and password
        // rows show changes made in screens opened from here, such as the real-name flow.
        refreshUserHeader();
        if (!EnvConfig.isOtherEnabled()) {
            loadTransferTime();
        }
    }

    private void refreshUserHeader() {
        if (ServiceManager.getInstance().getAuthService().isLogin()) {
            headerNumber.setVisibility(View.VISIBLE);
            String picUrl = "";
            if (!TextUtils.isEmpty(picUrl)) {
                headerNumber.setText(picUrl);
            } else {
                // Only the part before the first "@" is masked and shown. For example,
                // "name@domain" becomes "name", and a name without "@" is used whole.
                String loginName = ServiceManager.getInstance().getAuthService().getUserInfo().getLoginName();
                String name = "";
                if (!TextUtils.isEmpty(loginName) && loginName.contains("@")) {
                    name = loginName.substring(0, loginName.indexOf("@"));
                } else {
                    name = loginName;
                }
                headerNumber.setText(StringMasker.mask(name));
            }
            // Verification status and password rows need a server round trip, so they are only
            // requested for a logged-in user.
            loadApproveStatus();
        } else {
            // Logged out, the header shows the not-logged-in title with no number, and no account
            // query is made.
            headerGroup.setVisibility(View.VISIBLE);
            headerTitle.setText(getResources().getString(R.string.wifipay_setting_no_login));
            headerNumber.setVisibility(View.GONE);
        }
    }

    /**
     * 认证信息请求
     */
    private void loadApproveStatus() {
        QueryInfosRequest request = new QueryInfosRequest();
        // The query asks the server to leave out payment tool data; only identity and password
        // fields are read from the reply.
        request.addParam("isNeedPaymentTool", "N");
        request.buildNetCall().execute(new GenericNetCallback<SPHomeCztInfoResp>() {
            @Override
            public void onStart(Object tokenObject) {
                super.onStart(tokenObject);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp response, Object tokenObj) {
                if (response != null && response.isSuccessful()) {
                    homeInfo = response;
                    headerGroup.setVisibility(View.VISIBLE);
                    // A non-empty certNo marks the account as verified; without it the header
                    // shows the unverified title and the go-real-name prompt.
                    if (response.resultObject != null && !TextUtils.isEmpty(response
                            .resultObject.certNo)) {
                        // An empty trueName leaves the title as it was, so only the icon and
                        // prompt change.
                        if (!TextUtils.isEmpty(response.resultObject.trueName)) {
                            headerTitle.setText(response.resultObject.trueName);
                        }
                        approveIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.wifipay_home_setting_approve_ok));
                        goRealNameText.setVisibility(View.GONE);
                    } else {
                        headerTitle.setText(getResources()
                                .getString(R.string.wifipay_setting_no_approve));
                        goRealNameText.setText(getString(R.string.wifipay_go_real_name));
                        approveIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.wifipay_home_setting_approve_no));
                    }
                    // Password rows are switched only after a successful reply; on failure they
                    // keep their layout default.
                    updatePasswordViews(response);
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object tokenObj) {
                return false;
            }

            @Override
            public void onCancel(Object tokenObject) {
                super.onCancel(tokenObject);
                clearDialogs();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.wifipay_home_setting_main);
        setTitleName("支付管理");
        headerLayout = (SPRelativeLayout) findViewById(R.id.wifipay_setting_header);
        headerGroup = (LinearLayout) findViewById(R.id.wifipay_setting_header_group);
        headerTitle = (TextView) findViewById(R.id.wifipay_setting_header_title);
        headerNumber = (TextView) findViewById(R.id.wifipay_setting_header_number);
        goRealNameText = (TextView) findViewById(R.id.tv_go_realname);
        approveIcon = (ImageView) findViewById(R.id.wifipay_setting_header_approve);
        nameApproveLayout = (SPRelativeLayout) findViewById(R.id.wifipay_setting_name_approve);
        alterPasswordLayout = (SPRelativeLayout) findViewById(R.id.wifipay_setting_alter_password);
        forgetPasswordLayout = (SPRelativeLayout) findViewById(R.id.wifipay_setting_forget_password);
        passwordApproveLayout = (SPRelativeLayout) findViewById(R.id.wifipay_setting_password_approve);
        contactNumber = (TextView) findViewById(R.id.wifipay_contact_number);
        namePointIcon = (ImageView) findViewById(R.id.wifipay_setting_name_approve_point);

        SPRelativeLayout helpCenter = (SPRelativeLayout) findViewById(R.id.wifipay_setting_help_center);
        settingList = (SPSettingListView) findViewById(R.id.wifipay_setting_list);
        ScrollView sv = (ScrollView) findViewById(R.id.wifipay_sv);
        sv.smoothScrollTo(0, 0);
        initSettingList();
    }

    private void initSettingList() {
        // The caller passes a View visibility constant; when the extra is absent the red point
        // defaults to INVISIBLE.
        int pointIconKey = getIntent().getIntExtra("REDPOINT_ISSHOW_KEY",View.INVISIBLE);
        namePointIcon.setVisibility(pointIconKey);
        String filePath = CacheFiles.getCacheFilePath("head_data_5.0.3");
        // Reads the item list from a local cache file instead of the network; the file name ties
        // it to the home data cache.
        CacheNetCall cacheNetCall = new CacheNetCall(filePath, null);
        cacheNetCall.execute(new JsonCallback<SPApplicationResp>() {
            @Override
            public void onSuccess(@NonNull SPApplicationResp response, Object tokenObject) {
                applicationResp = response;
                listAdapter = new SettingAdapter(SPSettingActivity.this, response);
                settingList.setAdapter(listAdapter);
            }

            @Override
            public void onError(@NonNull ErrorInfo errorInfo, Object tokenObject) {
                super.onError(errorInfo, tokenObject);
                // When the cache read fails, a built-in default list is sorted into the three
                // groups the adapter uses.
                SPApplicationResp cztInfoResp = DefaultHomeDataProvider.getInstance().createDefaultApplicationResp();
                // If the default list is empty, no adapter is set and the list stays blank, so
                // item clicks find applicationResp null.
                if (cztInfoResp.resultObject.elementList.size() > 0) {
                    List<SPApplicationBean> list = cztInfoResp.resultObject.elementList;
                    for (SPApplicationBean spApplicationBean : list) {
                        // The pageType decides the group: WALLET_INDEX goes to the header,
                        // WALLET_MONEY to listAlipay, and every other type to listPay.
                        if (spApplicationBean.pageType.equals(SPSettingType.WALLET_INDEX.name())) {
                            cztInfoResp.resultObject.listHeader.add(spApplicationBean);
                        } else if (spApplicationBean.pageType.equals(SPSettingType.WALLET_MONEY
                                .name())) {
                            cztInfoResp.resultObject.listAlipay.add(spApplicationBean);
                        } else {
                            //以上之外的全是支付
                            cztInfoResp.resultObject.listPay.add(spApplicationBean);
                        }
                    }
                    applicationResp = cztInfoResp;
                    listAdapter = new SettingAdapter(SPSettingActivity.this, cztInfoResp);
                    settingList.setAdapter(listAdapter);
                }
            }
        });
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoTrackHelper.trackItemClick(parent,view,position);
                // The clicked position indexes listPay directly, so the adapter rows are expected
                // in listPay order.
                if (applicationResp != null && applicationResp.resultObject != null && applicationResp.resultObject.listPay != null && applicationResp.resultObject.listPay.size() > 0) {
                    String h5Url = applicationResp.resultObject.listPay.get(position).h5Url;
                    String nativeUrl = applicationResp.resultObject.listPay.get(position).nativeUrl;
                    String needLogin = applicationResp.resultObject.listPay.get(position).needLogin;
                    // A web URL takes priority; the native action is used only when h5Url is
                    // empty.
                    if (!TextUtils.isEmpty(h5Url)) {
                        BrowserLauncher.openBrowser(SPSettingActivity.this, h5Url);
                    } else {
                        // Older action names are rewritten to the current prefix. For example,
                        // "com.wifipay.action.WP_SET_TRANSFER_TIME" becomes
                        // "com.openpay.action.WP_SET_TRANSFER_TIME".
                        if (nativeUrl.contains("com.wifipay.action")) {
                            nativeUrl = nativeUrl.replace("com.wifipay.action", "com.openpay.action");
                        }
                        Intent intent = new Intent(nativeUrl);
                        // Limiting the intent to this app's package makes only this app's own
                        // components resolve the action.
                        intent.setPackage(getPackageName());
                        startActivity(intent);
                    }
                }
            }
        });
        addDebugTrigger();
    }

    private void updatePasswordViews(SPHomeCztInfoResp resp) {
        // The raw flag is stored before the views change, so other screens can read whether a
        // digit password is set.
        StoreFactory.personalStore().set("PASSWORD_REDPOINT_ISSHOW_KEY",resp.resultObject.isSetDigitPwd);
        // Only an exact "N" means no password yet, which shows the set-password row. Any other
        // value, including null, shows the change and forgot rows.
        if ("N".equals(resp.resultObject.isSetDigitPwd)) {
            passwordApproveLayout.setVisibility(View.VISIBLE);
            forgetPasswordLayout.setVisibility(View.GONE);
            alterPasswordLayout.setVisibility(View.GONE);
        } else {
            passwordApproveLayout.setVisibility(View.GONE);
            forgetPasswordLayout.setVisibility(View.VISIBLE);
            alterPasswordLayout.setVisibility(View.VISIBLE);
        }
    }

    public void clickSkip(View view) {
        // Calling support works offline, so this tap is handled before the network check.
        if (view.getId() == R.id.wifipay_setting_call) {
            callService(contactNumber.getText().toString());
            return;
        }
        // Every other row needs the network; when offline a prompt is shown and nothing opens.
        if (!NetworkUtil.isNetworkAvailable()) {
            showNoSpaceConfirm(getResources().getString(R.string.wifipay_home_no_net));
            return;
        }
        // Each check below compares against a different id, so a tap matches at most one branch.
        if (view.getId() == R.id.wifipay_setting_name_approve) {
            AnalyticsReporter.reportButtonNameSecondary(this,"identification");
            // A tap clears a visible red point and saves the click time under the red point key.
            if (namePointIcon.getVisibility() == View.VISIBLE) {
                AdvertCache.saveTimestamp(RedPointKeys.redPointClickKey,System.currentTimeMillis());
                namePointIcon.setVisibility(View.INVISIBLE);
            }
            // Before the first account query succeeds, tapping this row only clears the red point.
            if (homeInfo == null || homeInfo.resultObject == null) {
                return;
            }
            // An empty certNo starts the real-name flow and tracks the click; a verified account
            // opens its personal data.
            if (TextUtils.isEmpty(homeInfo.resultObject.certNo)) {
                RealNameTracker.trackClick(this, this.getClass().getSimpleName());
                startActivity(new Intent(this, SPNoRealNameActivity.class));
            } else {
                startActivity(new Intent(this, SPPersonalDataActivity.class));
            }
        }
        if (view.getId() == R.id.wifipay_setting_alter_password) {
            ModifyPwdPresenter modifyPwdPresenter = new ModifyPwdPresenter(this);
            modifyPwdPresenter.start();
        }
        if (view.getId() == R.id.wifipay_setting_forget_password) {
            AnalyticsReporter.reportButtonNameSecondary(this,"forgetPP");
            RetrievePwdPresenter retrievePwdPresenter = new RetrievePwdPresenter(this, null);
            retrievePwdPresenter.start();
        }
        if (view.getId() == R.id.wifipay_setting_opinion) {
            openFeedback();
        }
        if (view.getId() == R.id.wifipay_setting_password_approve) {
            Intent intent = new Intent(this, SPValidatorIDCardActivity.class);
            intent.putExtra("cashier_type","noType");
            startActivity(intent);
        }
        if (view.getId() == R.id.wifipay_setting_help_center){
            BrowserLauncher.openBrowser(this, ServerUrlConfig.getInstance().getUrl("HelpCenter"));
        }
    }

    private void openFeedback() {
        Intent intent = new Intent(this, SPFeedbackActivity.class);
        // Passes the whole account response, which may still be null, under the key
        // SPFeedbackActivity reads.
        intent.putExtra("login_name", homeInfo);
        startActivity(intent);
    }


    private void callService(String number) {
        NetworkUtil.callPhone(getString(R.string.wifipay_setting_text_number), this,
                0);

    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
    }

    /**
     * 查询转账到账时间
     */
    private void loadTransferTime() {
        DelayTransferQueryRequest request = new DelayTransferQueryRequest();
        request.buildNetCall().execute(new GenericNetCallback<SPQueryTransferTime>() {
            @Override
            public void onSuccess(@NonNull SPQueryTransferTime response, Object tokenObj) {
                applyTransferTime(response);

            }
        });
    }

    private void applyTransferTime(SPQueryTransferTime response) {
        // Only a "SUCCESS" result with a non-empty type changes anything.
        if (response != null && "SUCCESS".equals(response.resultCode)) {
            String delayTransferType = response.getDelayTransferType();
            if (!TextUtils.isEmpty(delayTransferType)) {
                // The type is stored before the switch, so an unknown type is still saved but
                // leaves the subtitle unchanged.
                StoreFactory.globalStore().set("TRANSFER_TIME", delayTransferType);
                switch (delayTransferType) {
                    case "REAL_TIME":
                        setTransferSubTitle(applicationResp, getString(R.string.real_time));
                        break;
                    case "DELAY_2_HOURS":
                        setTransferSubTitle(applicationResp, getString(R.string.delay_2_hours));
                        break;
                    case "DELAY_24_HOURS":
                        setTransferSubTitle(applicationResp, getString(R.string.delay_24_hours));
                        break;

                    default:
                        break;
                }
            }
        }

    }

    public void setTransferSubTitle(SPApplicationResp applicationResp, String delayTransfer) {
        // If the transfer time reply arrives before the cache read sets applicationResp, no
        // subtitle is changed here; only the stored type remains.
        if (applicationResp == null || applicationResp.resultObject == null) {
            return;
        }
        List<SPApplicationBean> listPay = applicationResp.resultObject.listPay;
        if (listPay == null || listPay.size() <= 0) {
            return;
        }

        for (SPApplicationBean bean : listPay) {
            // Only items whose nativeUrl exactly equals this action get the subtitle; an item with
            // another action string is left alone.
            if ("com.wifipay.action.WP_SET_TRANSFER_TIME".equals(bean.nativeUrl)) {
                bean.subTitle = delayTransfer;
            }
        }
        // The item is changed in place, so the adapter must be notified to redraw it.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    //标题栏上2秒内连续点击6次：开启日志并显示调试信息
    private void addDebugTrigger(){
        // An invisible tap target, one third of the screen wide and 50dp high, added to the title
        // bar.
        TextView triggerLayout = new TextView(this);
        triggerLayout.setWidth(ScreenUtils.getScreenWidth() / 3);
        triggerLayout.setHeight(ScreenUtils.dp2px(50.0F));
        triggerLayout.setBackgroundResource(R.color.wifipay_color_framework_transparent);
        triggerLayout.setGravity(Gravity.CENTER);
        getTitleSettingView().addView(triggerLayout);
        triggerLayout.setOnClickListener(new View.OnClickListener() {

            final int maxClicks = 6;
            final long timeWindowMs = 2000L;
            // Holds the times of the last six taps, oldest first, and starts with zeros.
            long[] clickTimes = new long[maxClicks];

            @Override
            public void onClick(View view) {
                AutoTrackHelper.trackViewClick(view);
                // Shifts the timestamps one place left, dropping the oldest, before the new tap is
                // stored at the end.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length-1);
                clickTimes[clickTimes.length-1] = SystemClock.uptimeMillis();
                // Triggers when the sixth-last tap falls within two seconds. Example: taps at
                // 1000, 1300, 1600, 1900, 2200 and 2500 ms give 1000 >= 2500 - 2000 = 500, so it
                // fires. Each further tap inside the window fires again.
                if (clickTimes[0] >= SystemClock.uptimeMillis() - timeWindowMs) {
                    // Turns on logging under the "WALLET" tag and data point uploading before the
                    // info dialog is shown.
                    Logger2.setEnabled(true,"WALLET");
                    AppLog.setup("uploadDot", true);
                    showDebugInfo();
                }
            }
        });
    }
    private void showDebugInfo() {
        String debugInfo = "版本号：" + "5.0.3" + "\n"
                + "APP版本号：" + AppUtils.getVersionName() + "\n"
                + "环境: " + EnvConfig.getEnvName() + "\n"
                + "dhid: " + DeviceInfo2.getInstance().getScreenSize() + "\n"
                + "uhid: " + (ServiceManager.getInstance().getAuthService().getUserInfo() == null ? "" : ServiceManager.getInstance().getAuthService().getUserInfo()
                .getUhid()) + "\n"+"ChannelId:" + DeviceInfo2.getInstance().getChannelId() + "\n"
                + "BuildTime: " + "202011241910" + "\n"
                +"LAST_CI: " +"devuser_WALLETSDK-731 bug fix_cc84e5302_'2020-11-24_19:08'_release_1126_5.0.3";
        // The copy button is wired as the dialog's negative action; its listener copies the full
        // text.
        showCancelableDialog(null, debugInfo, ResourceUtils.getString(R.string.wifipay_common_copy), new AlertDialog2.NegativeListener() {
            @Override
            public void onNegative() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", debugInfo);
                // The clipboard service can be null, so a failure message is shown instead of
                // copying.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    showErrorMessage(ResourceUtils.getString(R.string.wifipay_copy_success));
                } else {
                    showErrorMessage(ResourceUtils.getString(R.string.wifipay_copy_fail));
                }
            }
        }, ResourceUtils.getString(R.string.wifipay_common_cancel), null, false);
    }
}
