/*
 * Opens a web page over the app's pages. beginPage starts a transaction on the app's
 * AppFragmentManager, add puts a WebPage carrying the URL on top, and commit runs it at once. The
 * page loads its URL when its view is created.
 */
package com.qx.wuji.apps.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qx.wuji.apps.model.PageParams;

/** Opens a page (such as an ad's landing page) over the running app's pages. */
public class PageRouter {
    public static final int ENTER_ANIM = android.R.anim.slide_in_left;
    public static final int EXIT_ANIM = android.R.anim.slide_out_right;

    private final AppFragmentManager pages;

    public PageRouter(AppFragmentManager pages) {
        this.pages = pages;
    }

    /**
     * Each call starts a fresh transaction; the name is not read here.
     */
    public Transaction beginPage(String name) {
        return new Transaction(pages.createTransaction());
    }

    public static class Transaction {
        private final AppFragmentManager.Transaction transaction;

        Transaction(AppFragmentManager.Transaction transaction) {
            this.transaction = transaction;
        }

        public Transaction setAnimation(int enter, int exit) {
            transaction.setCustomAnimations(enter, exit);
            return this;
        }

        /**
         * Only params.url reaches the page, under the key "url". The page is added on top of the
         * current pages without replacing them.
         */
        public Transaction add(String name, PageParams params) {
            WebPage page = new WebPage();
            Bundle args = new Bundle();
            args.putString("url", params.url);
            page.setArguments(args);
            transaction.showFragment(page);
            return this;
        }

        /**
         * AppFragmentManager commits with commitNow, so the page exists when this returns.
         */
        public void commit() {
            transaction.commit();
        }
    }

    /** A page that shows its URL in a web view. */
    public static class WebPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView web = new WebView(inflater.getContext());
            // Reads the "url" argument that add stored.
            web.loadUrl(getArguments().getString("url"));
            return web;
        }
    }
}
