/*
 * Callback receiving the clicked view and its menu item, returning a boolean.
 */
package com.pelrevan.menu;

import android.view.View;

public interface MenuItemClickListener {
    boolean onMenuItemClick(View view, WujiMenuItem item);
}
