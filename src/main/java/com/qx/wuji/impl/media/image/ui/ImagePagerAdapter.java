/*
 * Feeds a ViewPager one ImagePreviewFragment per URL, in list order.
 */
package com.qx.wuji.impl.media.image.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends FragmentPagerAdapter {

    private List<String> urls = new ArrayList<>();

    public ImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends to the existing list rather than replacing it, so calling this twice shows both
     * lists back to back.
     */
    public void setData(List<String> urls) {
        this.urls.addAll(urls);
    }

    @Override
    public Fragment getItem(int position) {
        // Position indexes straight into urls, so it must be below getCount.
        return ImagePreviewFragment.newInstance(urls.get(position));
    }

    @Override
    public int getCount() {
        return urls != null ? urls.size() : 0;
    }
}
