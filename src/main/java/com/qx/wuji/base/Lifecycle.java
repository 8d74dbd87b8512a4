package com.qx.wuji.base;

/** Something with a lifecycle of its own (pause, resume, destroy). */
public interface Lifecycle {
}
