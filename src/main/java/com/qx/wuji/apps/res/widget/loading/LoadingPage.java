package com.qx.wuji.apps.res.widget.loading;

import android.view.View;
import android.view.ViewGroup;

/** The loading layer of a page: a view shown over the page's content until reset. */
public class LoadingPage {
    private final ViewGroup parent;
    private View view;

    /** A page that has a loading layer. */
    public interface Holder {
        LoadingPage getLoadingPage();
    }

    public LoadingPage(ViewGroup parent) {
        this.parent = parent;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        reset();
        this.view = view;
    }

    /** Shows the layer; with mask it also takes the touches meant for the page. */
    public void show(boolean mask) {
        if (view.getParent() == null) {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.setClickable(mask);
        view.setVisibility(View.VISIBLE);
    }

    public void reset() {
        if (view != null) {
            parent.removeView(view);
        }
        view = null;
    }
}
