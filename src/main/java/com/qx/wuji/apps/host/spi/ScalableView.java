/*
 * A BaseView that also reports the current page scale as a double.
 */
package com.qx.wuji.apps.host.spi;

import com.qx.wuji.view.BaseView;

public interface ScalableView extends BaseView {

    /**
     * 获取当前页面的scale的值
     *
     */
    double getScale();
}
