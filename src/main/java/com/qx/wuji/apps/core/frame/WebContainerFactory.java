package com.qx.wuji.apps.core.frame;

import android.content.Context;

import com.qx.wuji.apps.core.page.PageView;

/** Makes the container for a frame type: a page view. */
public class WebContainerFactory {
    public WebContainer createContainer(Context context, int frameType) {
        return new PageView(context);
    }
}
