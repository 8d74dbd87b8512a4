package com.qx.wuji.apps.core.fragment;

import android.support.v4.app.Fragment;

/**
 * One page of the mini-app: the fragment that shows it.
 */
public class AppPage {
    private final Fragment fragment;

    public AppPage(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
