/*
 * Holds one face-check request: the ticket and ResultCallback are fixed at construction, while
 * type (default 0) and the finished flag (default false) change through setters. The @NonNull on
 * callback is only an annotation; the constructor does not check it.
 */
package com.velvilor.wallet.face.model;

import android.support.annotation.NonNull;

import com.velvilor.wallet.api.WalletCallbacks;

public class FaceAuthParams {
    private int type;
    private boolean finished;
    private String bioassayTicket;

    private WalletCallbacks.ResultCallback callback;


    public FaceAuthParams(String bioassayTicket, @NonNull WalletCallbacks.ResultCallback callback) {
        this.callback = callback;
        this.bioassayTicket = bioassayTicket;
    }

    public WalletCallbacks.ResultCallback getCallback() {
        return callback;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBioassayTicket() {
        return bioassayTicket;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
