package com.velvilor.wallet.bizbase.hybrid.util;

import com.velvilor.wallet.home.activity.SPRemainActivity;
import com.velvilor.wallet.home.activity.SPWalletBillActivity;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;

import java.util.HashMap;

public class PageRouter {

    private static final HashMap<String, Class> ROUTES = new HashMap<>();

    static {
        ROUTES.put("g_home", SPHomeActivity.class);
        ROUTES.put("g_bill", SPWalletBillActivity.class);
        ROUTES.put("g_remain", SPRemainActivity.class);
    }

    public static Class getActivityClass(String key) {
        // A null key throws NullPointerException here.
        if (key.startsWith("sdppay://")) {
            key = key.replace("sdppay://", "");
        }
        key = key.replace("/", "");
        return ROUTES.containsKey(key) ? ROUTES.get(key) : null;
    }

}
