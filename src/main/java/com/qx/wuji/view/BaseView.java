package com.qx.wuji.view;

/** A view of the web page framework. */
public interface BaseView {
}
