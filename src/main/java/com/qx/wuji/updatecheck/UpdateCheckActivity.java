/*
 * Shows a checking message, starts an update check and swaps the text for the answer. Each
 * onCreate, a recreation included, starts a new check.
 */
package com.qx.wuji.updatecheck;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Checks for an update again and shows the answer.
 */
public class UpdateCheckActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView textView = new TextView(this);
        textView.setText("正在检查更新…");
        setContentView(textView);
        UpdateChecker.checkForUpdate(this, new UpdateCheckListener() {
            @Override
            public void onUpdateAvailable() {
                show(textView, "发现新版本");
            }

            @Override
            public void onUpdateUnavailable() {
                show(textView, "已是最新版本");
            }
        });
    }

    private void show(final TextView textView, final String text) {
        // The listener may run on the check's background thread or inside checkForUpdate itself,
        // so the text is set through runOnUiThread, which runs at once on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }
}
