package com.qx.wuji.ad.cds.base;

import java.util.Map;

/** Hears an ad view's statistics events. */
public interface StatsListener {
    void onEvent(String eventCode, Map<String, String> args);
}
