package com.qx.wuji.ad.cds.api;

import java.util.Map;

public interface EventListener2 {

    /**
     * Arguments arrive as string pairs, unlike EventReporter's single Object payload.
     */
    void onEvent(String eventCode, Map<String, String> args);

}
