package com.cocos.game.exception;

/**
 * A download whose response could not be kept (e.g. no space left on the device).
 */
public class ResponseException extends Exception {
    public ResponseException(String url, String message, Throwable cause) {
        super(message + ": " + url, cause);
    }
}
