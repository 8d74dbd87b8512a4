/*
 * Builds a vertical, centred column with a default ProgressBar above a white message line; setMsg
 * only changes that line's text.
 */
package com.qx.wuji.apps.res.widget.loadingview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinner with a message under it. */
public class LoadingView extends LinearLayout {
    private final TextView msg;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        msg = new TextView(context);
        msg.setTextColor(Color.WHITE);
        // A black shadow of radius 2 with no offset outlines the white text so it stays legible
        // over light backgrounds.
        msg.setShadowLayer(2, 0, 0, Color.BLACK);
        addView(msg);
    }

    public void setMsg(String text) {
        msg.setText(text);
    }
}
