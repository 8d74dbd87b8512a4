package com.velvilor.wallet.bizbase.service.auth;

/**
 * The signed-in wallet user, as the token exchange gave it.
 */
public interface LoginResult {
    String getOutToken();

    String getUhid();

    String getLoginName();

    String getMemberId();

    String getThirdToken();
}
