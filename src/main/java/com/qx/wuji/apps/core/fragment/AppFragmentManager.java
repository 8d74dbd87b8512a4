package com.qx.wuji.apps.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.qx.wuji.apps.core.page.PageManager;

/**
 * The pages of a mini-app, shown as fragments in the activity's container.
 */
public class AppFragmentManager implements PageManager {
    private final FragmentManager fragmentManager;
    private final int containerId;

    public AppFragmentManager(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public static final int ANIM_ENTER = android.R.anim.slide_in_left;
    public static final int ANIM_EXIT = android.R.anim.slide_out_right;

    /** A transaction of the given kind ("navigateTo"): pages are added on top. */
    public Transaction createTransaction(String type) {
        return createTransaction();
    }

    /** The top page's fragment, or null when it is no runtime page. */
    public BaseFragment getTopFragment() {
        Fragment top = fragmentManager.findFragmentById(containerId);
        return top instanceof BaseFragment ? (BaseFragment) top : null;
    }

    public Transaction createTransaction() {
        return new Transaction(fragmentManager.beginTransaction());
    }

    /** The top page, or null when none is shown. */
    @Override
    public AppPage getCurrentPage() {
        Fragment top = fragmentManager.findFragmentById(containerId);
        return top == null ? null : new AppPage(top);
    }

    public class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public Transaction setCustomAnimations(int enter, int exit) {
            transaction.setCustomAnimations(enter, exit);
            return this;
        }

        public Transaction clearFragments() {
            for (Fragment fragment : fragmentManager.getFragments()) {
                transaction.remove(fragment);
            }
            return this;
        }

        public Transaction showFragment(Fragment fragment) {
            transaction.add(containerId, fragment);
            return this;
        }

        /** Adds the page of that name ("setting": the app's permission settings). */
        public Transaction showFragment(String name, Bundle args) {
            Fragment fragment = new WujiSettingFragment();
            fragment.setArguments(args);
            transaction.add(containerId, fragment, name);
            return this;
        }

        /** Runs the transaction now, so the page's view exists when this returns. */
        public void commit() {
            transaction.commitNow();
        }
    }
}
