/*
 * StatsListener that also receives event codes with string key-value arguments.
 */
package com.qx.wuji.ad.cds.api;

import com.qx.wuji.ad.cds.base.StatsListener;

import java.util.Map;

public interface EventListener2 extends StatsListener {

    void onEvent(String eventCode, Map<String, String> args);

}
