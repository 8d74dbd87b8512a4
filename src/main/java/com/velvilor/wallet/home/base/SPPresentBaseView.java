/*
 * Layout base class that builds and attaches its own presenter in every constructor; the owner
 * calls releasePresenter to detach it again.
 */
package com.velvilor.wallet.home.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * MVP base View
 */
public abstract class SPPresentBaseView<P extends BasePresenter> extends LinearLayout {
    protected P presenter;

    public SPPresentBaseView(Context context) {
        super(context);
        initPresenter();
    }

    public SPPresentBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public SPPresentBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPresenter();
    }

    /**
     * Runs inside the constructor, so createPresenter executes before any subclass field
     * initializers and must not rely on them.
     */
    public void initPresenter() {
        presenter = createPresenter();
        presenter.attachView(this);
    }

    /**
     * Only detaches the view; the presenter field stays assigned.
     */
    public void releasePresenter() {
        presenter.detachView();
    }

    protected abstract P createPresenter();
}
