package com.pelrevan.menu;

import android.content.Context;
import android.widget.PopupWindow;

/** The popup window the app menu shows in. */
public class BasePopupWindow extends PopupWindow {
    public BasePopupWindow(Context context) {
        super(context);
    }
}
