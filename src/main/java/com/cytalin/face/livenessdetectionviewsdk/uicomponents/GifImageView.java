package com.cytalin.face.livenessdetectionviewsdk.uicomponents;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    private static final String TAG = GifImageView.class.getSimpleName();

    /**
     * Only subclasses can create it, with the Context the view lives in.
     */
    protected GifImageView(Context context) {
        super(context);
    }
}
