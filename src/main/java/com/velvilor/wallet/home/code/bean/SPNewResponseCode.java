package com.velvilor.wallet.home.code.bean;

/**
 * Codes of the newer response format (resultCode SUCCESS/FAIL with the detail in errorCode) and the pay code
 * states; each code is its name, as the gateway sends it.
 */
public enum SPNewResponseCode {
    LOGIN_EXPIRED, PAY_ING, PAY_SUCCESS, USER_PAYING, PAY_FAIL, CLOSED, PAY_INIT,
    PASSWORD_ERROR, PASSWORD_NOT_EXISTS, PASSWORD_LOCKED;

    public String getCode() {
        return name();
    }
}
