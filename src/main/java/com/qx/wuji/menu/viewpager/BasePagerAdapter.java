/*
 * Each page is a view that instantiateItem makes with onCreateView, fills with onBindView and adds
 * to the pager. The view is also the key the pager keeps, so isViewFromObject compares by identity
 * and destroyItem removes that same view.
 */
package com.qx.wuji.menu.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** A pager adapter whose pages are views that subclasses create and bind. */
public abstract class BasePagerAdapter extends PagerAdapter {

    protected abstract View onCreateView(ViewGroup container, int position);

    protected abstract void onBindView(View view, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = onCreateView(container, position);
        onBindView(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
