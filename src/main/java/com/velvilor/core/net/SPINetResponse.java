package com.velvilor.core.net;

/** A parsed server answer that tells whether the business call succeeded. */
public interface SPINetResponse {
    boolean isSuccessful();

    String getErrorCode();

    String getErrorMessage();
}
