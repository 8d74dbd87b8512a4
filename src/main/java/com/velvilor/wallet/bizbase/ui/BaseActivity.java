/*
 * Gives every wallet screen a shared frame: a title bar, a loading overlay and a content container
 * that subclass layouts and fragments are placed into. onCreate inflates that frame through
 * initViews before any subclass layout, and the overridden setContentView then fills only the
 * container. Fragments are registered by integer tag in fragmentInfos; switching records
 * currentTag at once but runs FragmentManager transactions only while mAttached is true, and
 * onAttachedToWindow replays the current selection. Lifecycle callbacks log each instance, report
 * page views and page data, and pass along to an ActivityHelper, which also owns every dialog
 * shown through the forwarding methods.
 */
package com.velvilor.wallet.bizbase.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.analysis.tool.PrefsStore;
import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.ClickGuard;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.helper.WalletBootstrap;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.other.StringConfig;
import com.velvilor.wallet.charge_transfer_withdraw.ui.SPDepositSelectCardActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.utils.StatusBarTintHelper;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.ResultListener;
import com.velvilor.wallet.pay.activity.SPCouponActivity;
import com.velvilor.wallet.pay.activity.SPPassWordActivity;
import com.velvilor.wallet.pay.activity.SPSelectCardActivity;
import com.velvilor.wallet.pay.pay.ui.SPPayEntryActivity;

import java.util.Locale;

/**
 * BaseActivity 基类
 */
public abstract class BaseActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Overlay toggled by showLoading and hideLoadingView; its visibility is what isLoadingShowing
     * and onBackPressed test.
     */
    private FrameLayout loadingLayout;
    private LinearLayout loadingDots;
    /**
     * Taken from the loading dots' background in initViews, started and stopped together with the
     * overlay, and released in onDestroy.
     */
    private AnimationDrawable loadingAnimation;

    /**
     * 内容布局，子类设置的布局将填充到此处
     */
    private FrameLayout contentContainer;
    /**
     * Registry of fragments keyed by tag, created with capacity 2 by the first addFragment; it
     * stays null until then, and switchToFragment and prepareTransaction read it, so addFragment
     * must run before any switch.
     */
    private SparseArray<BaseActivity.FragmentInfo> fragmentInfos;
    /**
     * Entry whose fragment is currently shown; prepareTransaction compares the target against it
     * so that switching to the same tag builds no transaction.
     */
    private BaseActivity.FragmentInfo currentFragmentInfo;
    /**
     * View id that new fragments are added into; it only changes through setContentContainer,
     * which first checks that the view exists.
     */
    private int mContainerId;
    protected FragmentManager mFragmentManager;
    private LayoutInflater mLayoutInflater;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; while false, switches only record
     * currentTag and arguments, and the transaction waits for the next attach.
     */
    private boolean mAttached = false;
    /**
     * -1 means no fragment has been selected yet; addFragment shows a fragment on its own only
     * while this is -1.
     */
    private int currentTag = -1;
    /**
     * Created in onCreate; the dialog and lifecycle forwarding methods check it for null because
     * they may be called before that.
     */
    private ActivityHelper helper;

    /**
     * 主题色
     */
    public final int themeColor = R.color.wifipay_color_0286EE;

    // 以下为统一化的标题栏
    private RelativeLayout titleBar, titleBack, titleSetting;
    /**
     * These title views are looked up in initViews; the setters further down that skip null checks
     * rely on onCreate having run.
     */
    private ImageView titleBackImage, titleSettingImage, titleSettingIcon;
    private TextView titleBackText, titleName, titleRightText;

    /**
     * The order matters: the inflater must exist before initViews uses it, and initViews must
     * build the frame before setContentContainer looks up the container id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hash code tells apart several instances of the same class, and the pid shows which
        // process created the screen.
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d, pid-%d)", getClass().getSimpleName(), this.hashCode(), Process.myPid()));
        AppContext.getInstance().init(getApplicationContext());
        // 检查钱包是否初始化，未初始化则提前退出该 Activity，且不展示给用户
        if (!WalletBootstrap.initialized) {
            Asserts.fail("Why the Wallet isn't initialized?");
            finish();
        } else {
            // wallet Track 处理
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AutoTrackHelper.onActivityStart(BaseActivity.this);
                }
            });

        }
        helper = new ActivityHelper(this);
        mLayoutInflater = LayoutInflater.from(this);
        initStatusBar(true);
        // A dark color first; applyThemeColors at the end of onCreate sets the status bar color
        // again on the same window, so the theme color is the one that remains.
        setStatusBarColor(this, getResources().getColor(R.color.wifipay_color_393a3f));
        initViews();
        mFragmentManager = getFragmentManager();
        // initViews already sets this id; calling it again repeats the check and throws
        // IllegalStateException if the base layout lacks the container.
        setContentContainer(R.id.wifipay_c_content);
        requestPermission();
        applyThemeColors();
    }

    /**
     * @param statusColor 状态栏显示的背景颜色
     */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            Window window = activity.getWindow();
            //首先从 window 中移除 FLAG_TRANSLUCENT_STATUS 样式
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //并在DecorView上设置SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN，SYSTEM_UI_FLAG_LAYOUT_STABLE状态
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN together with LAYOUT_STABLE lets content extend behind the status
            // bar while keeping stable insets.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not draw the bar
            // background, and setStatusBarColor would have no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4到5.0
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    /**
     * Page views are reported under the simple class name plus a fixed suffix; when the
     * HomeActivity feature flag is on, that screen reports under an alternate page name instead.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AutoTrackHelper.onActivityResume(this);
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", getClass().getSimpleName(), this.hashCode()));
        // The match is on the simple name only, so any class called HomeActivity matches, whatever
        // its package.
        if ("HomeActivity".equals(this.getClass().getSimpleName()) && DeviceInfo2.getInstance().hasFeature("V1_SDP_65047")) {
            AnalyticsReporter.reportPageView("NewHomeActivity@wifiWallet");
        } else {
            AnalyticsReporter.reportPageView(getClass().getSimpleName() + "@wifiWallet");
        }
        if (helper != null) helper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", getClass().getSimpleName(), this.hashCode()));

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", getClass().getSimpleName(), this.hashCode()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d);Intent:%s", getClass().getSimpleName(), this.hashCode(), intent.toString()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", getClass().getSimpleName(), this.hashCode()));

    }

    /**
     * Tracking stop is sent only when the wallet is initialized, the same condition under which
     * onCreate posted the tracking start. Page data uses the same naming rules as the page view in
     * onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (WalletBootstrap.initialized) {
            AutoTrackHelper.onActivityStop(this);
        }

        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", getClass().getSimpleName(), this.hashCode()));
        if ("HomeActivity".equals(this.getClass().getSimpleName())) {
            if (DeviceInfo2.getInstance().hasFeature("V1_SDP_65047")) {
                AnalyticsReporter.reportPageData("NewHomeActivity@wifiWallet");
            } else
                AnalyticsReporter.reportPageData("HomeActivity@wifiWallet");
        } else {
            AnalyticsReporter.reportPageData(getClass().getSimpleName() + "@wifiWallet");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", getClass().getSimpleName(), this.hashCode()));

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", getClass().getSimpleName(), this.hashCode()));

    }

    /**
     * Releases the helper's dialogs; it does not touch the in-layout overlay, which
     * hideLoadingView controls.
     */
    public void hideLoading() {
        if (helper != null) helper.releaseDialogs();
    }

    /**
     * Does the same as dismissAllDialogs: both call the helper's dismissDialog.
     */
    public void clearDialogs() {
        if (helper != null) {
            helper.dismissDialog();
        }
    }

    /**
     * Passes the text to the helper's showProgress.
     */
    public void showMessage(String message) {
        if (helper != null) helper.showProgress(message);
    }

    public void dismissAllDialogs() {
        if (helper != null) helper.dismissDialog();
    }

    /**
     * Passes the text to the helper's showMessage.
     */
    public void showErrorMessage(String message) {
        if (helper != null) helper.showMessage(message);
    }

    /**
     * Passes the text to the helper's showWarning.
     */
    public void showInfoMessage(String message) {
        if (helper != null) helper.showWarning(message);
    }

    /**
     * One-button dialog with no title and no click listener, using the fixed no-space confirm
     * string.
     */
    public void showNoSpaceConfirm(String message) {
        if (helper != null) helper.showDialog(null, message, getString(R.string.wifipay_confirm_no_space), null, null, null);
    }

    /**
     * The confirm handler is typed NegativeListener and the cancel handler PositiveListener; all
     * six values go to the helper unchanged and in the same order.
     */
    public void showDialog(String title, String msg, String confirmTxt, AlertDialog2.NegativeListener confirmHandler, String cancelTxt,
                           AlertDialog2.PositiveListener cancelHandler) {
        if (helper != null)
            helper.showDialog(title, msg, confirmTxt, confirmHandler, cancelTxt, cancelHandler);
    }

    /**
     * Like showDialog, plus a flag that is passed to the helper's showDialogWithFlag.
     */
    public void showCancelableDialog(String title, String msg, String confirmTxt, AlertDialog2.NegativeListener confirmHandler,
                                     String cancelTxt, AlertDialog2.PositiveListener cancelHandler, boolean cancelable) {
        if (helper != null)
            helper.showDialogWithFlag(title, msg, confirmTxt, confirmHandler, cancelTxt, cancelHandler, cancelable);
    }

    /**
     * cancelTxt and cancelHandler fill the confirm slot of showDialog, so the result is a
     * single-button dialog with no title.
     */
    public void showSimpleDialog(String msg, String cancelTxt, AlertDialog2.NegativeListener cancelHandler) {
        showDialog(null, msg, cancelTxt, cancelHandler, null, null);
    }

    /**
     * 带标题和自定义View的可取消dialog
     */
    public void showCustomViewDialog(String title, String confirmTxt, AlertDialog2.NegativeListener confirmHandler, View dialogRoot) {
        showDialogFull(title, null, confirmTxt, confirmHandler, null, null, true, dialogRoot);
    }

    /**
     * 可以显示标题的带View参数的dialog
     */
    public void showDialogFull(String title, String msg, String confirmTxt, AlertDialog2.NegativeListener confirmHandler,
                               String cancelTxt, AlertDialog2.PositiveListener cancelHandler, boolean cancelable, View dialogRoot) {
        if (helper != null)
            helper.showDialogWithView(title, msg, confirmTxt, confirmHandler, cancelTxt, cancelHandler, cancelable, dialogRoot);
    }

    /**
     * 获取当前tag
     */
    public int getCurrentTag() {
        return currentTag;
    }

    /**
     * Called when the setting item or the right text in the title is clicked.
     */
    public boolean shouldInterceptSettingClick() {
        return false;
    }

    /**
     * Overridden so that a subclass layout goes into the content container and the shared title
     * bar and loading overlay stay in place.
     */
    @Override
    public void setContentView(int layoutResID) {
        inflateContentView(layoutResID);
    }

    /**
     * When the frame is missing it is built first; otherwise the previous children are removed, so
     * calling setContentView twice replaces the layout rather than stacking a second one. Returns
     * the container's parent view.
     */
    private View inflateContentView(int layoutResID) {
        if (contentContainer == null) {
            initViews();
        } else {
            contentContainer.removeAllViews();
        }
        mLayoutInflater.inflate(layoutResID, contentContainer);
        return (View) contentContainer.getParent();
    }

    /**
     * Needs initViews to have run. The theme's loading text is used unless it is null or empty, in
     * which case a configured string is shown.
     */
    public void showLoading() {
        TextView loadingText = (TextView) findViewById(R.id.wifipay_framework_pay_loading_text);
        String fieldE = AppInfo.getTheme().getLoadingText();
        loadingText.setText(TextUtils.isEmpty(fieldE) ? StringConfig.getInstance().getString("wifipay_bill_detail_pay") : fieldE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingAnimation.start();
    }

    /**
     * Hides the overlay and stops the dots animation; the helper's dialogs are left alone.
     */
    public void hideLoadingView() {
        loadingLayout.setVisibility(View.GONE);
        loadingAnimation.stop();
    }

    protected boolean isLoadingShowing() {
        return loadingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Stops the animation and clears the frame callbacks; frame bitmaps come from shared resources
     * and are left intact. Only onDestroy calls this.
     */
    private static void releaseAnimation(AnimationDrawable mAnimation) {
        if (mAnimation != null) {
            mAnimation.stop();
            for (int i = 0; i < mAnimation.getNumberOfFrames(); i++) {
                Drawable frame = mAnimation.getFrame(i);
                frame.setCallback(null);
            }
            mAnimation.setCallback(null);
        }
    }

    /**
     * With the overlay showing, the first back press only hides it and a second back press runs
     * the normal back handling. isBackBlocked is not checked here.
     */
    @Override
    public void onBackPressed() {
        if (isLoadingShowing()) {
            hideLoadingView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Screens whose simple class name matches one in this list keep the default status bar; all
     * others get the translucent setting and the theme-color tint.
     */
    protected void initStatusBar(boolean translucent) {
        String activityName = this.getClass().getSimpleName();
        //以下页面不设置状态栏样式
        if (SPSelectCardActivity.class.getSimpleName().equals(activityName)
                || SPPassWordActivity.class.getSimpleName().equals(activityName)
                || SPDepositSelectCardActivity.class.getSimpleName().equals(activityName)
                || SPCouponActivity.class.getSimpleName().equals(activityName)
                || SPAuthBridgeActivity.class.getSimpleName().equals(activityName)
                || SPPayEntryActivity.class.getSimpleName().equals(activityName)
        ) {
            return;
        }

        applyStatusBarStyle(translucent, 0);
    }

    /**
     * @param color 传0时，使用主题色
     */
    protected void applyStatusBarStyle(boolean translucent, int color) {
        setTranslucentStatusBar(translucent);
        StatusBarTintHelper statucBat = new StatusBarTintHelper(this);
        statucBat.setTintShown(true);
        if (color == 0) {
            statucBat.setStatusBarTintResource(themeColor);
        } else {
            statucBat.setStatusBarTintColor(color);
        }
    }

    /**
     * setTranslucentStatusBar 设置状态栏是否半透明
     *
     * @param on boolean
     */
    @TargetApi(19)
    protected void setTranslucentStatusBar(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * attach the fragment to the group
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        int tag = currentTag;
        if (tag != -1) {
            FragmentTransaction transaction = null;
            for (int i = 0; i < fragmentInfos.size(); i++) {
                BaseActivity.FragmentInfo info = fragmentInfos.valueAt(i);
                info.fragment = (BaseFragment) mFragmentManager.findFragmentByTag(String.valueOf(info.tag));
                if (info.fragment != null && !info.fragment.isDetached()) {
                    if (info.tag == tag) {
                        currentFragmentInfo = info;
                    } else {
                        if (transaction == null) {
                            transaction = mFragmentManager.beginTransaction();
                        }
                        transaction.detach(info.fragment);
                    }
                }
            }
            // From here on, addFragment and switchToFragment work on the FragmentManager right
            // away instead of waiting.
            mAttached = true;
            // If the current fragment was found above, prepareTransaction returns the given
            // transaction unchanged, which is null when nothing had to be detached, and the commit
            // is skipped.
            FragmentTransaction trx = prepareTransaction(tag, transaction);
            if (trx != null) {
                trx.commitAllowingStateLoss();
                // Running pending transactions now means the shown fragment's views exist before
                // this callback returns.
                mFragmentManager.executePendingTransactions();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Switches made after this only update currentTag and arguments until the next attach.
        super.onDetachedFromWindow();
        mAttached = false;
    }

    /**
     * Inflates the shared frame with no parent and installs it through the View overload of
     * setContentView, which this class does not override, so the frame replaces the whole window
     * content.
     */
    private void initViews() {
        View activityView = mLayoutInflater.inflate(R.layout.wifipay_framework_base_activity, null);
        super.setContentView(activityView);

        // initLoadingView
        loadingLayout = (FrameLayout) findViewById(R.id.layout_loading_view);
        loadingDots = (LinearLayout) findViewById(R.id.wifipay_framework_pay_loading_dots);
        // The dots view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingDots.getBackground();

        // The container is looked up inside the new frame; inflateContentView puts subclass
        // layouts here, and it is also the default fragment container.
        contentContainer = (FrameLayout) activityView.findViewById(R.id.wifipay_c_content);

        titleBar = (RelativeLayout) findViewById(R.id.layout_base_title);
        titleBack = (RelativeLayout) findViewById(R.id.wifipay_home_title_back);
        titleSetting = (RelativeLayout) findViewById(R.id.wifipay_home_title_setting);
        titleBackImage = (ImageView) findViewById(R.id.wifipay_home_title_back_image);
        titleBackText = (TextView) findViewById(R.id.wifipay_home_title_back_text);
        titleName = (TextView) findViewById(R.id.wifipay_home_title_name);
        titleRightText = (TextView) findViewById(R.id.tv_wifipay_home_title_right);
        titleSettingImage = (ImageView) findViewById(R.id.wifipay_home_title_setting_img);
        titleSettingIcon = (ImageView) findViewById(R.id.wifipay_home_title_setting_icon);

        // ClickGuard drops rapid repeated taps, and isBackBlocked lets a subclass stop the title
        // back button from finishing the screen.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick()) return;
                if (isBackBlocked()) return;

                finish();
            }
        });
        // The setting zone and the right text share this behaviour: record the click for tracking,
        // then hand it to shouldInterceptSettingClick.
        titleSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackHelper.trackViewClick(view);
                shouldInterceptSettingClick();
            }
        });
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackHelper.trackViewClick(view);
                shouldInterceptSettingClick();
            }
        });

        setContentContainer(R.id.wifipay_c_content);
    }

    /**
     * Set the container that fragments are added to.
     *
     * @param containerId
     * @throws IllegalStateException if can't find a FrameLayout identified by containerId.
     */
    public void setContentContainer(int containerId) {
        if ((FrameLayout) findViewById(containerId) == null) {
            throw new IllegalStateException("No content FrameLayout found for id " + containerId);
        }
        mContainerId = containerId;
    }

    /**
     * 返回键拦截器
     */
    public boolean isBackBlocked() {
        return false;
    }

    /**
     * Same effect as hideLoading: the helper releases its dialogs.
     */
    public void dismissLoadingDialog() {
        if (helper != null) helper.releaseDialogs();
    }

    /** The payment code's name for the loading dialog that {@link #dismissLoadingDialog} shows. */
    public void showLoadingDialog() {
        dismissLoadingDialog();
    }

    /**
     * Add fragment for the content container.
     *
     * @param tag           tag identifying this fragment
     * @param fragmentClass class for Fragment, assign it the class name.The Fragment should have an empty constructor.
     * @param args          arguments for Fragment
     */
    public void addFragment(int tag, Class<?> fragmentClass, Bundle args) {
        if (fragmentInfos == null) {
            fragmentInfos = new SparseArray<BaseActivity.FragmentInfo>(2);
        }
        if (args == null) {
            args = new Bundle();
        }
        BaseActivity.FragmentInfo info = new BaseActivity.FragmentInfo(tag, fragmentClass, args);
        if (mAttached) {
            info.fragment = (BaseFragment) mFragmentManager.findFragmentByTag(String.valueOf(tag));
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.detach(info.fragment);
                transaction.commitAllowingStateLoss();
            }
        }
        fragmentInfos.put(tag, info);

        if (currentTag == -1) {
            showFragment(tag);
        }
    }

    /**
     * Switch to a fragment with a specified tag.
     *
     * @param tag
     * @param args the arguments you want to pass to the fragment, cannot be null
     */
    private void showFragmentWithArgs(int tag, Bundle args) {
        switchToFragment(tag, true, args);
    }

    /**
     * Show a fragment with a specified tag.
     *
     * @param tag
     */
    private void showFragment(int tag) {
        switchToFragment(tag, false, null);
    }

    /**
     * Non-null params always switch, even to the current tag, so the new arguments are merged.
     * With null params the switch happens only when a fragment is already current and the tag
     * differs, so a null event before any selection does nothing.
     */
    public void onFragmentEvent(int tag, Bundle eParams) {
        if (eParams != null) {
            showFragmentWithArgs(tag, eParams);
        } else if (currentTag != -1) {
            if (tag != currentTag) {
                showFragment(tag);
            }
        }
    }

    /**
     * Get a fragment by a specified tag.
     *
     * @param tag
     * @return fragment
     */
    public BaseFragment getFragment(int tag) {
        return (BaseFragment) mFragmentManager.findFragmentByTag(String.valueOf(tag));
    }

    /**
     * Fragment event listener, forwards events to onFragmentEvent.
     */
    private ResultListener fragmentListener = new ResultListener() {
        @Override
        public void onResult(int tag, Bundle eParams) {
            onFragmentEvent(tag, eParams);
        }
    };

    @Override
    public void finish() {
        super.finish();
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "Call finish()! --> %s (@%d)", getClass().getSimpleName(), this.hashCode()));
        if (helper != null) helper.finish();
    }

    /**
     * An unregistered tag throws IllegalStateException. currentTag changes even while detached, so
     * onAttachedToWindow later shows this tag. New args replace the stored ones, which a later
     * instantiate uses, and are merged into a fragment that already exists.
     */
    private void switchToFragment(int tag, boolean shouldShowArgs, Bundle args) {
        BaseActivity.FragmentInfo info = fragmentInfos.get(tag);
        if (info == null) {
            throw new IllegalStateException("No fragment known for tag " + tag);
        }
        currentTag = tag;
        if (shouldShowArgs) {
            info.args = args;
            if (info.fragment != null) {
                info.fragment.mergeArguments(args);
            }
        }
        if (mAttached) {
            FragmentTransaction ft = prepareTransaction(tag, null);
            if (ft != null) {
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Returns null when the target is already current and no transaction was passed in; otherwise
     * it hides the current fragment and then either adds a new one or attaches and shows the
     * existing one. The caller commits the result. Example: current 1, first switch to 2, hides 1
     * and adds 2 under the tag "2"; switching back hides 2 and shows 1.
     */
    private FragmentTransaction prepareTransaction(int tag, FragmentTransaction trans) {
        BaseActivity.FragmentInfo info = fragmentInfos.get(tag);
        if (info == null) {
            throw new IllegalStateException("No fragment known for tag " + tag);
        }
        if (info != currentFragmentInfo) {
            if (trans == null) {
                trans = mFragmentManager.beginTransaction();
            }
            if (currentFragmentInfo != null && currentFragmentInfo.fragment != null) {
                trans.hide(currentFragmentInfo.fragment);
            }
            if (info.fragment == null) {
                // The class needs a public no-argument constructor for instantiate and must extend
                // BaseFragment for this cast. The fragment tag is String.valueOf(tag), the same
                // key every findFragmentByTag lookup in this class uses.
                info.fragment = (BaseFragment) Fragment.instantiate(this, info.fragmentClass.getName(), info.args);
                info.fragment.setResultListener(fragmentListener);
                trans.add(mContainerId, info.fragment, String.valueOf(info.tag));
            } else {
                if (info.fragment.isDetached()) {
                    trans.attach(info.fragment);
                }
                trans.show(info.fragment);
            }
            currentFragmentInfo = info;
        }
        return trans;
    }

    /**
     * 通过 action 启动本应用内的 Activity
     *
     * @param action String
     */
    public void startActionSafely(String action) {
        try {
            String realAction = action.contains("com.wifipay.action") ? action.replace("com.wifipay.action", "com.openpay.action") : action;
            Intent intent = new Intent(realAction);
            intent.putExtra("source", "home");
            intent.setPackage(getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            Logger2.e("Exception", e);
        }
    }

    /**
     * tag and class are fixed when the fragment is registered; the fragment instance is filled
     * lazily by prepareTransaction or onAttachedToWindow, and args can be replaced by a switch
     * with arguments.
     */
    static final class FragmentInfo {
        private final int tag;
        private final Class<?> fragmentClass;
        private BaseFragment fragment;
        private Bundle args;

        FragmentInfo(int tag, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug("LIFECYCLE", String.format(Locale.getDefault(), "%s (@%d): requestCode-%d,resultCode-%d, data:%s",
                getClass().getSimpleName(), this.hashCode(), requestCode, resultCode, data == null ? "" : data.toString()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", getClass().getSimpleName(), this.hashCode()));
        releaseAnimation(loadingAnimation);
        if (helper != null) {
            helper.dismissDialog();
            helper.onDestroy();
        }
        PrefsStore.getInstance(this).put("lxpay_session_endtime", System.currentTimeMillis());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger2.debug("LIFECYCLE", getClass().getSimpleName());
        if (requestCode == 98987743) {
            if (grantResults.length > 0) {
                if (grantResults[0] == 0) {
                    Logger2.debug("tang", "READ_PHONE_STATE PERMISSION_OK!");
                } else if (grantResults[0] == -1) {
                    Logger2.debug("tang", "READ_PHONE_STATE PERMISSION_Failed!");
                }
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (intent != null) {
            intent.putExtra("track_page_reference", getClass().getSimpleName());
        }
        super.startActivityForResult(intent, requestCode, options);
    }


    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 仅检查权限，不主动申请
            }
        }
    }

    /**
     * 应用主题色到状态栏和标题栏
     */
    public void applyThemeColors() {
        setStatusBarColor(this, Color.parseColor(AppInfo.getTheme().getThemeColor()));
        setTitleBarColor(Color.parseColor(AppInfo.getTheme().getThemeColor()));
        setStatusBarHeight(8);
    }

    /**
     * The base body is empty, so the call from applyThemeColors only has an effect when a subclass
     * overrides this.
     */
    public void setStatusBarHeight(int height) {
    }

    /**
     * @return the title setting view
     */
    public RelativeLayout getTitleSettingView() {
        return titleSetting;
    }


    /**
     * Set the icon of the title use the close icon.
     */
    public void setTitleCloseIcon() {
        titleBackImage.setImageResource(R.drawable.wifipay_framework_title_bar_close);

    }

    /**
     * Set the icon of the back in title with drawable.
     */
    public void setTitleBackDrawable(Drawable drawable) {
        titleBackImage.setImageDrawable(drawable);
        titleBack.setBackgroundResource(R.color.wifipay_color_framework_transparent);
    }

    /**
     * Takes a View visibility constant; GONE also removes the back button's space from the layout.
     */
    public void setTitleBackVisibility(int visibility) {
       titleBack.setVisibility(visibility);
    }

    /**
     * Set text in the title back zone.
     * @param text
     */
    public void setTitleBackText(CharSequence text) {
        titleBackText.setText(text);
    }

    /**
     * setTitleName 设置标题
     *
     * @param title CharSequence
     */
    public void setTitleName(CharSequence title) {
        if (titleName != null) {
            titleName.setText(title);
        }
    }

    /**
     * The argument is a drawable resource id. The zone's background is made transparent, and
     * neither is touched if initViews has not run.
     */
    public void setTitleSettingIcon(int drawable) {
        if (titleSettingImage != null) {
            titleSettingImage.setImageResource(drawable);
        }
        if (titleSetting != null) {
            titleSetting.setBackgroundResource(R.color.wifipay_color_framework_transparent);
        }
    }


    public void setTitleSettingDrawable(Drawable drawable) {
        if (titleSettingImage != null) {
            titleSettingImage.setImageDrawable(drawable);
        }
        if (titleSetting != null) {
            titleSetting.setBackgroundResource(R.color.wifipay_color_framework_transparent);
        }
    }

    /**
     * One value is applied to the setting zone, the right text and the setting image, so hiding
     * the setting also hides the right text.
     */
    public void setTitleSettingVisibility(int visibility) {
        if (titleSetting != null) {
            titleSetting.setVisibility(visibility);
        }
        if (titleRightText != null) {
            titleRightText.setVisibility(visibility);
        }
        if (titleSettingImage != null) {
            titleSettingImage.setVisibility(visibility);
        }
    }

    /**
     * Makes the right text visible before setting it, so calling this after
     * setTitleSettingVisibility(GONE) shows the text again while the setting zone stays as it was.
     */
    public void setTitleRightText(String text) {
        if (titleRightText != null) {
            titleRightText.setVisibility(View.VISIBLE);
        }
        if (titleRightText != null) {
            titleRightText.setText(text);
        }
    }

    /**
     * Takes an ARGB color value, not a resource id; applyThemeColors passes the parsed theme color
     * here.
     */
    public void setTitleBarColor(int color) {
        if (titleBar != null)
            titleBar.setBackgroundColor(color);
    }

    /**
     * 设置标题栏可见性
     * @param visibility
     */
    public void setTitleBarVisibility(int visibility) {
        if (titleBar != null) {
            titleBar.setVisibility(visibility);
        }
    }
}
