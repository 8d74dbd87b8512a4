/*
 * Gives the app's activities a shared toolbar setup and home-button handling; its lifecycle
 * overrides only call the superclass.
 */
package com.qx.wuji.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A null toolbar does nothing; an empty title keeps the toolbar's current one.
     */
    protected void setupToolbar(Toolbar toolbar, String title) {
        if (toolbar != null) {
            if (!TextUtils.isEmpty(title)) {
                toolbar.setTitle(title);
            }
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The up arrow and home button are turned off, so the home case below only fires
                // where an activity shows them again.
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        switch (itemId) {
            // The toolbar home item is handled as a back press, closing the activity like the
            // system back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
