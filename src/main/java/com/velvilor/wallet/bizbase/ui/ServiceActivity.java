/*
 * Activity that removes the service instance named in its launching intent from ServiceRegistry
 * once it finishes. On a new intent, ActivityHelper may finish it.
 */
package com.velvilor.wallet.bizbase.ui;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velvilor.wallet.bizbase.service.ServiceRegistry;

/**
 * Activity bound to a service instance, which is released once the activity finishes.
 */
public class ServiceActivity extends BaseActivity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            ActivityHelper.finishIfClearTop(this, intent);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // The release is posted, so it runs after finish returns. onDestroy can release again
        // while finishing, so the same name and instance may be unregistered twice.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                releaseService();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            releaseService();
        }
    }

    private void releaseService() {
        String serviceName = getIntent().getStringExtra("KEY_SERVICE_NAME");
        int serviceInstance = getIntent().getIntExtra("KEY_SERVICE_INSTANCE", -1);
        // Both extras are needed: a missing name or the default -1 instance skips unregistering.
        if (!TextUtils.isEmpty(serviceName) && serviceInstance != -1) {
            ServiceRegistry.unregister(serviceName, serviceInstance);
        }
    }
}
