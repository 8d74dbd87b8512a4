/*
 * Opens an empty activity and hands it to a caller's callback. launch stores the callback in
 * MemoryCache under its hashCode and puts that key into the Intent. onCreate looks the key up and
 * calls onActivityReady with itself. A finishing onDestroy removes the cache entry, and any click
 * closes the activity.
 */
package com.velvilor.wallet.bizbase.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.store.MemoryCache;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;

public class SPBlankActivity extends BaseActivity implements View.OnClickListener {

    public static void launch(@NonNull final SPBlankActivity.ActivityCallback callback) {
        Intent intent = new Intent(AppContext.getInstance().getApplication(), SPBlankActivity.class);
        // NEW_TASK is required because the launch comes from the application context, not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_DIALOG_ACTIVITY_PROVIDER", callback.hashCode());
        MemoryCache.add(callback.hashCode(), callback);
        AppContext.getInstance().getApplication().startActivity(intent);
    }

    public static void launch(@NonNull Activity fromActivity, @NonNull final SPBlankActivity.ActivityCallback callback) {
        Asserts.assertTrue("fromActivity shouldn't be null", fromActivity != null);
        // A null fromActivity fails the assertion and then falls back to the application-context
        // launch.
        if (fromActivity == null) {
            launch(callback);
        } else {
            Intent intent = new Intent(fromActivity, SPBlankActivity.class);
            intent.putExtra("KEY_DIALOG_ACTIVITY_PROVIDER", callback.hashCode());
            MemoryCache.add(callback.hashCode(), callback);
            fromActivity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key gives -1. If the cache has no callback, nothing is called.
        int provideId = getIntent().getIntExtra("KEY_DIALOG_ACTIVITY_PROVIDER", -1);
        SPBlankActivity.ActivityCallback callback = (SPBlankActivity.ActivityCallback) MemoryCache.get(provideId);
        if (callback != null) {
            callback.onActivityReady(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing only while finishing keeps the callback for a recreated instance, which reads
        // the same key from its Intent.
        if (isFinishing()) {
            MemoryCache.remove(getIntent().getIntExtra("KEY_DIALOG_ACTIVITY_PROVIDER", -1));
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        finish();
    }

    /**
     * Implemented by callers to receive the started activity once it has been created.
     */
    public interface ActivityCallback {
        void onActivityReady(SPBlankActivity host);
    }
}
