/*
 * Holds one biometric-check session: the ticket and result callback given at construction, plus a
 * type that stays 0 until setType is called. The ticket and callback have no setters, so they stay
 * fixed for the session's life.
 */
package com.velvilor.wallet.ksface.launch;

import android.support.annotation.NonNull;

import com.velvilor.wallet.api.WalletCallbacks;

public class BioassaySession {
    private WalletCallbacks.ResultCallback callback;
    private String bioassayTicket;
    private boolean verified;
    private int type;

    public BioassaySession(String ticket, @NonNull WalletCallbacks.ResultCallback callback) {
        this.callback = callback;
        this.bioassayTicket = ticket;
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

    public boolean isVerified() {
        return verified;
    }
}
