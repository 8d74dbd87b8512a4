/*
 * Hosts a web-based page inside an auth-aware activity and picks which fragment to show from
 * browser params. The params are looked up in ServiceRegistry by the service name and instance id
 * carried in the launching intent. Callers build that intent with startForResult or createIntent.
 * On a fresh start, onCreate runs preCheckAuth and loadService, which may require an app login
 * before startFragment adds the chosen fragment; after recreation the existing fragment is only
 * found again. Back presses, back keys, settings clicks and activity results go to the current
 * fragment when there is one, and to the base activity otherwise.
 */
package com.velvilor.wallet.bizbase.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bindcard.bean.BankStatusColor;
import com.velvilor.wallet.bindcard.business.SPQuotaIntentParams;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.AuthCallback;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.hybrid.params.BrowserParamsHolder;
import com.velvilor.wallet.bizbase.ui.AuthActivity;
import com.velvilor.wallet.home.bankcard.UnbindCardFragment;
import com.velvilor.wallet.pay.contract.ContractFragment;
import com.velvilor.wallet.pay.contract.RealNameAgreeHandler;
import com.velvilor.wallet.R;

/**
 * Hybrid activity
 *
 */
public class SPHybridActivity extends AuthActivity {

    /**
     * The page being shown, null until startFragment assigns one. It stays null when the bank card
     * branch finds no quota params, and then back and settings handling fall back to the base
     * activity.
     */
    protected HybridFragment fragment;
    protected String url;
    protected String title;
    protected BrowserParamsHolder service;
    /**
     * Set only in the auto-sign branch, from the params' callback; null for every other page type.
     */
    public WalletCallbacks.EventListener2 callback;

    /**
     * The service name is fixed, so the instance id alone selects which registered
     * BrowserParamsHolder the page reads. reqCode comes back to the caller's onActivityResult.
     */
    public static void startForResult(@NonNull Activity activity, int serviceInstance, int reqCode) {
        Intent intent = new Intent(activity, SPHybridActivity.class);
        intent.putExtra("KEY_SERVICE_NAME", "SERVICE_KEY_OPEN_BROWSER_SERVICE");
        intent.putExtra("KEY_SERVICE_INSTANCE", serviceInstance);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Puts the same extras as startForResult on an intent built from the application context, and
     * returns the intent without launching it.
     */
    @NonNull
    public static Intent createIntent(int serviceInstance) {
        Intent intent = new Intent(AppContext.getInstance().getApplication(), SPHybridActivity.class);
        intent.putExtra("KEY_SERVICE_NAME", "SERVICE_KEY_OPEN_BROWSER_SERVICE");
        intent.putExtra("KEY_SERVICE_INSTANCE", serviceInstance);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wifipay_activity_hybrid);

        // A null bundle means a fresh launch, so auth is checked and the page is built. On
        // recreation the fragment manager has already restored the fragment, so it is only looked
        // up again; adding another here would put a second page in the container.
        if (savedInstanceState == null) {
            preCheckAuth();
            loadService();
        } else {
            fragment = (HybridFragment) getFragmentManager().findFragmentById(R.id.wifipay_hybrid_root);
        }
    }

    private void loadService() {
        // A missing instance extra gives -1. If the holder or its params are null, nothing is
        // shown and no fragment is created.
        service = (BrowserParamsHolder) ServiceRegistry.getService(getIntent().getStringExtra("KEY_SERVICE_NAME"), getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1));
        if (null != service) {
            SPBrowserParams params = service.getParams();
            if (null != params) {
                // Hide ActionBar
                if (params.isHide_Navigation()) {
                    setTitleBarVisibility(View.GONE);
                }

                // When login is required and no valid auth info exists, startFragment runs from
                // the login callback on both success and failure, so the page opens in either
                // case. Otherwise the page starts at once.
                if (params.isNeedLogin()) {
                    if (!ServiceManager.getInstance().getAuthService().isAppContainValidAuthInfo()) {
                        ServiceManager.getInstance().getAuthService().doAppLogin(this, new AuthCallback() {
                            @Override
                            public void onAuthStart() {

                            }

                            @Override
                            public void onLoginSuccess(LoginResult authResult) {
                                startFragment();
                            }

                            @Override
                            public void onAuthFail(ErrorInfo errorInfo) {
                                startFragment();
                            }
                        });
                    } else {
                        startFragment();
                    }
                } else {
                    startFragment();
                }
            }
        }
    }

    /**
     * Reads the holder again from the intent extras and copies url and title into the fragment
     * arguments. It then picks the fragment type from fromType: bank card, auto-sign or real-name,
     * and a plain HybridFragment for any other value. Because the constant is on the left of
     * equals, a null fromType falls to HybridFragment. Nothing happens when the instance id extra
     * is absent, which gives -1.
     */
    protected void startFragment() {
        String name = getIntent().getStringExtra("KEY_SERVICE_NAME");
        int id = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);

        if (id != -1) {
            BrowserParamsHolder holder = (BrowserParamsHolder) ServiceRegistry.getService(name, id);
            SPBrowserParams params = holder.getParams();
            url = params.getUrl();
            title = params.getTitle();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            if ("FROM_TYPE_BANKCARD".equals(params.getFromType())) {
                setupQuotaFragment(params, bundle);
            } else if ("FROM_TYPE_AUTOSIGN".equals(params.getFromType())) {
                fragment = new ContractFragment();
                callback = params.getCallback();
            } else if ("FROM_TYPE_REAL_NAME".equals(params.getFromType())) {
                fragment = new RealNameAgreeHandler();
            } else {
                fragment = new HybridFragment();
            }
            // The bank card branch assigns no fragment when its quota params are missing; this
            // check keeps a null from being committed.
            if (fragment != null) {
                fragment.setArguments(bundle);
                // Uses the same container id that onCreate searches after recreation.
                getFragmentManager().beginTransaction().add(R.id.wifipay_hybrid_root, fragment).commit();
            }
        }
    }

    /**
     * Sets up the bank card quota page from the browser params.
     */
    private void setupQuotaFragment(SPBrowserParams params, Bundle bundle) {
        SPQuotaIntentParams quotaParams = params.getQuotaIntentParams();
        if (quotaParams != null) {
            // The quota params travel under the key "parms", and the receiving page has to read
            // them with that exact spelling.
            bundle.putSerializable("parms", quotaParams);
            setTitleBarVisibility(View.GONE);
            BankStatusColor enumColor = null;
            // The bank code is upper-cased and matched to a BankStatusColor constant, so "abc" is
            // tried as ABC. A code with no matching constant throws IllegalArgumentException,
            // which is logged and leaves the status bar style unchanged.
            try {
                enumColor = BankStatusColor.valueOf(quotaParams.getBankCode().toUpperCase());
            } catch (IllegalArgumentException e) {
                Logger2.e("Exception", e);
            }

            if (enumColor != null) {
                // The constant's type string goes to Color.parseColor, which accepts forms such as
                // #RRGGBB and throws IllegalArgumentException for anything else.
                applyStatusBarStyle(true, Color.parseColor(enumColor.getType()));
            }
            fragment = new UnbindCardFragment();
        }
    }

    @Override
    public void onBackPressed() {
        if (null != fragment) {
            fragment.handleBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isBackBlocked() {
        boolean ret = false;
        if (null != fragment) {
            fragment.handleBack();
            ret = true;
        } else {
            ret = super.isBackBlocked();
        }
        return ret;
    }

    @Override
    public boolean shouldInterceptSettingClick() {
        boolean ret = false;
        if (null != fragment) {
            fragment.handleRightAction();
            ret = true;
        } else {
            ret = super.shouldInterceptSettingClick();
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the base handling, every result is passed to the current fragment, whatever its
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (null != fragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strings, @NonNull int[] ints) {
        super.onRequestPermissionsResult(i, strings, ints);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean ret;
            if (fragment != null && fragment.webView != null && fragment.webView.canGoBack()) {
                fragment.webView.goBack();
                ret = true;
            } else {
                if (fragment instanceof ContractFragment) {
                    ((ContractFragment) fragment).updateSignMessage();
                }
                ret = super.onKeyDown(keyCode, event);
            }
            return ret;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including when the activity is recreated after a configuration
        // change.
        super.onDestroy();
        ServiceManager.getInstance().getAuthService().clearWalletAuthCallback();
    }

    @Override
    public void onLoginSuccess(LoginResult authResult) {
        super.onLoginSuccess(authResult);
        startFragment();
    }

    @Override
    public void onAuthFail(ErrorInfo errorInfo) {
        super.onAuthFail(errorInfo);
        startFragment();
    }
}
