/*
 * Builds the dialog in onCreate in a fixed order: inflate the subclass's layout, make it the
 * content, size and place the window from the constructor's gravity, width and height, then let
 * the subclass bind views. Subclasses only supply getLayoutId and init.
 */
package com.qx.wuji.impl.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** A dialog that shows its layout at the given gravity and size; subclasses bind the views in init. */
public abstract class ShareDialogBase extends Dialog {
    protected Context mContext;
    private final int gravity;
    private final int width;
    private final int height;

    public ShareDialogBase(Context context, int style, int gravity, int width, int height) {
        super(context, style);
        this.mContext = context;
        this.gravity = gravity;
        this.width = width;
        this.height = height;
    }

    protected abstract int getLayoutId();

    protected abstract void init(View root);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the layout root's own layout_width and layout_height are not
        // applied; the window's size comes only from the values set below.
        View root = View.inflate(mContext, getLayoutId(), null);
        setContentView(root);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // width and height go to the window as given, pixels or a LayoutParams constant such as
        // MATCH_PARENT.
        params.gravity = gravity;
        params.width = width;
        params.height = height;
        window.setAttributes(params);
        // init runs last, so the views it binds already sit in a window of its final size.
        init(root);
    }
}
