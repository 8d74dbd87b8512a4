package com.qx.wuji.ad.cds.api;

/**
 * Named events carry an arbitrary Object payload, while failures carry only a message.
 */
public interface EventReporter {

    /**
     * Event has occurred
     */
    void onEvent(String event, Object msg);

    /**
     * Something went wrong
     */
    void onFailed(String msg);

}
