package com.qx.wuji.apps.core.model;

/** The parameters an app's views are made for. */
public class AppParams {
}
