/*
 * Contract between home presenters and their data loaders: request starts a fetch and reports the
 * outcome to the ResponseListener, as either a response or a non-null ErrorInfo.
 */
package com.velvilor.wallet.home.homepage.contract;

import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

public interface HomeCallbacks {

    interface DataRequest {
        void request(ResponseListener listener);

        interface ResponseListener {
            void onResponse(SPBaseNetResponse response);

            void onError(@NonNull ErrorInfo error);
        }
    }

}
