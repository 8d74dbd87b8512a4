/*
 * Base fragment that logs each lifecycle step and sends page views and tracking events to
 * analytics. It passes loading, dialog and toast requests on to the hosting BaseActivity. A static
 * visibility record shared by all instances gets the class name pushed on resume and removed on
 * stop. The stopped flag is cleared and set in that same pair, and it gates runIfAttached.
 * inflateLayout wraps a subclass layout in a frame with a loading overlay, and dispatchResult
 * passes results to a listener set beforehand.
 */
package com.velvilor.wallet.bizbase.ui;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.utils.SPFragmentsVisible;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.ResultListener;

import java.util.Locale;

public class BaseFragment extends Fragment {
    /**
     * Static, so one record covers every BaseFragment instance. Entries are keyed by simple class
     * name, so two live fragments of the same class use the same key.
     */
    private static SPFragmentsVisible fragmentVisibility = new SPFragmentsVisible();
    private String tagName;
    private ResultListener resultListener;
    private FrameLayout activityView;
    private FrameLayout loadingLayout;
    private LinearLayout loadingDots;
    private AnimationDrawable loadingAnimation;
    /**
     * Starts true, so runIfAttached refuses work until the first onResume; onStop sets it back to
     * true.
     */
    private boolean stopped = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", this.getClass().getSimpleName(), this.hashCode()));
        // Set in onCreate so that onResume and onStop already have it as the visibility key.
        tagName = getClass().getSimpleName();
        AppContext.getInstance().init(getActivity());
    }

    @Override
    public void onResume() {
        // The tracker is told before super.onResume. In onViewCreated and setUserVisibleHint it is
        // told after super.
        AutoTrackHelper.onFragmentResumed(this);
        super.onResume();
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", this.getClass().getSimpleName(), this.hashCode()));
        fragmentVisibility.push(tagName);
        Logger2.info("BaseFragment", "FragmentsVisible: " + fragmentVisibility.toString());
        stopped = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", this.getClass().getSimpleName(), this.hashCode()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", this.getClass().getSimpleName(), this.hashCode()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Inflates the base frame with no parent, then inflates the given layout into the
     * activity-view frame inside it. The caller must return the outer view, not the inner layout.
     * The loading dots' background must be an AnimationDrawable, or the cast throws.
     */
    public View inflateLayout(int layout) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.wifi_pay_base_fragment, null);
        activityView = (FrameLayout) view.findViewById(R.id.layout_activity_view);
        loadingLayout = (FrameLayout) view.findViewById(R.id.layout_loading_view);
        loadingDots = (LinearLayout) view.findViewById(R.id.wifipay_framework_pay_loading_dots);
        loadingAnimation = (AnimationDrawable) loadingDots.getBackground();
        ViewGroup.inflate(getActivity(), layout, activityView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", this.getClass().getSimpleName(), this.hashCode()));
        AnalyticsReporter.reportPageView(getClass().getSimpleName() + "@wifiWallet");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", this.getClass().getSimpleName(), this.hashCode()));
        // A failed report is printed and swallowed, so stopped and the visibility removal below
        // still run.
        try {
            AnalyticsReporter.reportPageData(getClass().getSimpleName() + "@wifiWallet");
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopped = true;
        fragmentVisibility.remove(tagName);
    }

    @Override
    public void onDestroy() {
        AutoTrackHelper.logFragmentClass(this);
        super.onDestroy();
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", this.getClass().getSimpleName(), this.hashCode()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (@%d)", this.getClass().getSimpleName(), this.hashCode()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        AutoTrackHelper.onFragmentHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
        Logger2.debug("LIFECYCLE", String.format(Locale.CHINA, "%s (hidden:%b) (@%d)", this.getClass().getSimpleName(), hidden, this.hashCode()));
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void dispatchResult(int resultCode, Bundle data) {
        if (resultListener != null) {
            resultListener.onResult(resultCode, data);
        }
    }

    /**
     * Throws if the fragment was created without arguments, because getArguments() is then null.
     */
    void mergeArguments(Bundle data) {
        getArguments().putAll(data);
    }

    /**
     * Throws ClassCastException if the host is not a BaseActivity. Before attach it returns null,
     * and every forwarding method below checks for that.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void showLoading(String message) {
        if (this.getBaseActivity() != null) {
            this.getBaseActivity().showNoSpaceConfirm(message);
        }
    }

    /**
     * The loading indicator that clearDialogs closes (the activity's hideLoading shows it).
     */
    public void showLoading() {
        hideLoading();
    }

    /**
     * The positive text travels with a NegativeListener and the negative text with a
     * PositiveListener, and the activity receives them in that same order.
     */
    public void showDialog(String title, String message, String positiveText, AlertDialog2.NegativeListener positiveListener,
                           String negativeText, AlertDialog2.PositiveListener negativeListener) {
        if (this.getBaseActivity() != null) {
            this.getBaseActivity().showDialog(title, message, positiveText, positiveListener, negativeText, negativeListener);
        }
    }

    public void showDialog(String title, String message, AlertDialog2.NegativeListener listener) {
        if (this.getBaseActivity() != null) {
            this.getBaseActivity().showSimpleDialog(title, message, listener);
        }
    }

    public void showDialog(String title, String message, AlertDialog2.NegativeListener listener, View view) {
        if (this.getBaseActivity() != null) {
            this.getBaseActivity().showCustomViewDialog(title, message, listener, view);
        }
    }

    public void showDialog(String title, String message, String positiveText, AlertDialog2.NegativeListener positiveListener,
                           String negativeText, AlertDialog2.PositiveListener negativeListener, boolean cancelable, View view) {
        if (this.getBaseActivity() != null) {
            this.getBaseActivity().showDialogFull(title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable, view);
        }
    }

    public void clearDialogs() {
        if (this.getBaseActivity() != null) {
            this.getBaseActivity().clearDialogs();
        }
    }

    public void hideLoading() {
        if (this.getBaseActivity() != null) {
            this.getBaseActivity().hideLoading();
        }
    }

    public void dismissDialog() {
        if (this.getBaseActivity() != null) {
            this.getBaseActivity().dismissLoadingDialog();
        }
    }

    public void showToast(String message) {
        if (this.getBaseActivity() != null) {
            this.getBaseActivity().showErrorMessage(message);
        }
    }

    /**
     * On Android 6.0 and later, a missing permission only triggers the request, and callBack gets
     * no call from here. The grant or denial then has to come from the activity's permission
     * result for the given request code. Below 6.0, the install-time state picks success or
     * onDenied at once. A finishing or detached host gets no callback at all.
     */
    protected void requestPermission(@NonNull String permission, PermissionCallback callBack, int request) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, request);
                Logger2.info("riley", "准备获取权限:" + permission);
            } else {
                Logger2.info("riley", "已经获取了权限:" + permission);
                callBack.success();
            }
        } else {
            Logger2.info("riley", "系统版本在6.0之下，不需要动态获取权限。");
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                callBack.onDenied();
            } else {
                callBack.success();
            }
        }
    }

    /**
     * Posts the runnable to the UI thread only between onResume and onStop of a live host.
     * Otherwise it is dropped with an error log and not kept for later. On the UI thread,
     * runOnUiThread runs it at once.
     */
    public void runIfAttached(Runnable runnable) {
        if (getActivity() == null || getActivity().isFinishing() || stopped) {
            Logger2.error("riley", "the activity is null  or isFinishing ,the runnable will not run:" + toString());
        } else {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AutoTrackHelper.onFragmentUserVisible(this, isVisibleToUser);
    }

    /**
     * Callback for requestPermission. success fires when the permission is already held; onDenied
     * fires only on pre-6.0 devices where it is missing.
     */
    public interface PermissionCallback {
        void success();

        void onDenied();
    }
}
