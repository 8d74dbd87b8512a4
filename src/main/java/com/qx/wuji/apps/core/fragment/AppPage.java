package com.qx.wuji.apps.core.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.qx.wuji.apps.core.page.Page;
import com.qx.wuji.apps.res.widget.loading.LoadingPage;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One page of the mini-app: the fragment that shows it, and its loading layer.
 */
public class AppPage implements Page, LoadingPage.Holder {
    private static final Map<Fragment, LoadingPage> LOADING_PAGES = new WeakHashMap<>();
    private static final Map<Fragment, View> LOADING_VIEWS = new WeakHashMap<>();
    private final Fragment fragment;

    public AppPage(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /** The loading layer over the fragment's view, or null before the view exists. */
    @Override
    public LoadingPage getLoadingPage() {
        View view = fragment.getView();
        if (view instanceof ViewGroup && LOADING_VIEWS.get(fragment) != view) {
            LOADING_PAGES.put(fragment, new LoadingPage((ViewGroup) view));
            LOADING_VIEWS.put(fragment, view);
        }
        return LOADING_PAGES.get(fragment);
    }
}
