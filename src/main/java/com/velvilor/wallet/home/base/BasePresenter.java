/*
 * Holds the view weakly so a presenter does not keep it alive.
 */
package com.velvilor.wallet.home.base;

import android.util.Log;

import java.lang.ref.WeakReference;

public class BasePresenter<V> {
    protected WeakReference<V> viewRef;

    public void attachView(V view) {
        Log.i("BasePresenter", "BasePresenter register: ");
        viewRef = new WeakReference<V>(view);
    }

    public void detachView() {
        Log.i("BasePresenter", "BasePresenter unRegister: ");
        // attachView must have run first, since viewRef is null until then.
        viewRef.clear();
    }
}
