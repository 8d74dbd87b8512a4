/*
 * Single-method listener notified through onClose when something closes.
 */
package com.qx.wuji.ad.cds.api;

public interface CloseListener {

    void onClose();

}
