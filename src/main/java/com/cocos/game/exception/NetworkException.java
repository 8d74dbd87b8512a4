package com.cocos.game.exception;

/**
 * A download that failed on the network or with an HTTP error code.
 */
public class NetworkException extends Exception {
    public NetworkException(String url, int code, Throwable cause) {
        super(String.format("network error %d: %s", code, url), cause);
    }
}
