package com.qx.wuji.apps.res.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/** A dialog of the runtime's themes whose caller sets its whole content. */
public class WujiDialog extends Dialog {
    public WujiDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Builds the runtime's alert dialog. */
    public static class Builder extends CustomDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
