/*
 * The one state collectPackage gives each package it lists.
 */
package com.qx.wuji.pms.model;

public enum PMSPkgStatus {
    WAIT
}
