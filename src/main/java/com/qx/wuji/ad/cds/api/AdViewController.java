/*
 * Controls one ad view: show and hide events, end card, readiness, completion, release.
 */
package com.qx.wuji.ad.cds.api;

import android.view.View;

public interface AdViewController {

    void onShow();

    void onHide();

    void showEndCard();

    View getView();

    boolean isReady();

    void release();

    boolean isCompleted();

}
