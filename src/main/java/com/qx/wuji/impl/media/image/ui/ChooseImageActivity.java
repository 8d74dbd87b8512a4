/*
 * Image chooser screen that fills a configuration object from the launching intent before handing
 * off to the base MatisseActivity.
 */
package com.qx.wuji.impl.media.image.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.qx.wuji.demo.test.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.c;
import com.zhihu.matisse.ui.MatisseActivity;

public class ChooseImageActivity extends MatisseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Configuration is written before super.onCreate so it is already in place while the base
        // activity is being created.
        configureMatisse(getIntent());
        super.onCreate(savedInstanceState);
    }

    private void configureMatisse(Intent intent) {
        if (intent == null)
            return;
        c config = c.YX();
        config.bIY = MimeType.ofImage();
        config.bJb = R.style.Matisse_Zhihu;
        config.bJc = true;
        // max_count comes from ImagePickerImpl.chooseImage; without that extra the limit falls
        // back to 9.
        config.bJd = intent.getIntExtra("max_count", 9);
        config.bJo = false;
        config.bJl = new com.zhihu.matisse.a.a.a();
        config.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
