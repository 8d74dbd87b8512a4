/*
 * Does for the header what the grid presenter does for the grid: a HeadDataLoader built from
 * homeType fetches the data, and loadData relays its response to SPHomeHeadView.bindResponse or
 * its error to showError.
 */
package com.velvilor.wallet.home.homepage.presenter;

import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.home.base.BasePresenter;
import com.velvilor.wallet.home.homepage.contract.HomeCallbacks;
import com.velvilor.wallet.home.homepage.data.HeadDataLoader;
import com.velvilor.wallet.home.homepage.ui.SPHomeHeadView;

public class SPHomeHeadPresenter extends BasePresenter<SPHomeHeadView> {

    HomeCallbacks.DataRequest dataRequest;
    private int homeType;

    /**
     * Each presenter owns one loader; calling loadData again reuses it with a new listener.
     */
    public SPHomeHeadPresenter(int homeType) {
        this.dataRequest = new HeadDataLoader(homeType);
        this.homeType = homeType;
    }

    public void loadData() {

        dataRequest.request(new HomeCallbacks.DataRequest.ResponseListener() {

            @Override
            public void onResponse(SPBaseNetResponse response) {
                // Checks both the reference holder and its target, since the view may be detached
                // or collected before the loader answers.
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().bindResponse(response);
                }
            }

            @Override
            public void onError(@NonNull ErrorInfo error) {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().showError(error);
                }
            }
        });

    }

}
