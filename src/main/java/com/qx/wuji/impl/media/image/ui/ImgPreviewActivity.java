/*
 * Full-screen pager for previewing a list of image URLs, opened by ImagePickerImpl.previewImage.
 * It reads the URL list and start index from the intent and builds an ImagePagerAdapter over them.
 * It keeps the CheckView showing the 1-based number of the page on screen.
 */
package com.qx.wuji.impl.media.image.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.qx.wuji.demo.test.R;
import com.zhihu.matisse.internal.ui.widget.CheckView;

import java.util.List;

public class ImgPreviewActivity extends AppCompatActivity {

    private TextView backButton;
    private CheckView checkView;
    private ViewPager mViewPager;

    /**
     * URL list from the launching intent; it is never empty once initViews runs.
     */
    private List<String> imageUrls;
    private int currentIndex = 0;

    private ImagePagerAdapter pagerAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_preview);
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("key_img_list");
        currentIndex = intent.getIntExtra("key_cur_index", 0);
        // With no URLs there is nothing to page, so the screen closes. The return keeps initViews
        // from running on missing data.
        if (imageUrls == null || imageUrls.isEmpty()) {
            finish();
            return;
        }

        initViews();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        backButton = (TextView) findViewById(R.id.button_back);
        checkView = (CheckView) findViewById(R.id.check_view);
        checkView.setCountable(true);
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setData(imageUrls);
        mViewPager.setAdapter(pagerAdapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The listener is added after jumping to the start page, so the counter is set here by
        // hand: index 0 shows 1, index 3 shows 4.
        mViewPager.setCurrentItem(currentIndex);
        checkView.setCheckedNum(currentIndex + 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the 0-based page to the 1-based count, e.g. page 2 shows 3.
                checkView.setCheckedNum(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

}
