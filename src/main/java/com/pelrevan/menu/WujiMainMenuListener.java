/*
 * Listener with one callback that receives a WujiMainMenuView instance.
 */
package com.pelrevan.menu;

public interface WujiMainMenuListener {
    void onMenuShown(WujiMainMenuView mainMenuView);
}
