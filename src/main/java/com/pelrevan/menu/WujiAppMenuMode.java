package com.pelrevan.menu;

/** The look of the app menu. */
public enum WujiAppMenuMode {
    NORMAL
}
