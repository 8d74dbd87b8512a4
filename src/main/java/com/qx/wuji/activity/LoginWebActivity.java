/*
 * Shows a single login button. A click asks AccountManager to log in, and a result of type 1
 * stores the account info, opens DebugMainActivity and closes this page.
 */
package com.qx.wuji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.qx.wuji.account.AccountInfo;
import com.qx.wuji.account.AccountManager;
import com.qx.wuji.base.BaseActivity;
import com.qx.wuji.home.DebugMainActivity;
import com.qx.wuji.prefs.PrefsUtils;

/**
 * Login page: signs in through the demo AccountManager, keeps the login info and returns to the debugger.
 */
public class LoginWebActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setTitle("登录");
        Button loginButton = new Button(this);
        loginButton.setText("登录");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        // The button alone is the content view, so it fills the page.
        setContentView(loginButton);
    }

    private void login() {
        AccountManager.getInstance().login(this, new AccountInfo(), new AccountManager.AccountCallback() {
            @Override
            public void onResult(int type, Object result) {
                // Only type 1 is acted on; any other type leaves the user on this page with
                // nothing stored.
                if (type == 1) {
                    // The result is cast to AccountInfo. finish removes this page from the back
                    // stack, so Back from the debugger does not return here.
                    PrefsUtils.setLoginInfo(LoginWebActivity.this, (AccountInfo) result);
                    startActivity(new Intent(LoginWebActivity.this, DebugMainActivity.class));
                    finish();
                }
            }
        });
    }
}
