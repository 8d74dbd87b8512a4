package com.qx.wuji.apps.core.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * The pages of a mini-app, shown as fragments in the activity's container.
 */
public class AppFragmentManager {
    private final FragmentManager fragmentManager;
    private final int containerId;

    public AppFragmentManager(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public Transaction createTransaction() {
        return new Transaction(fragmentManager.beginTransaction());
    }

    /** The top page, or null when none is shown. */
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

        /** Runs the transaction now, so the page's view exists when this returns. */
        public void commit() {
            transaction.commitNow();
        }
    }
}
