package com.qx.wuji.ad.cds.api;

/**
 * 这个接口只是个标示
 */
public interface AdMarker {
}
