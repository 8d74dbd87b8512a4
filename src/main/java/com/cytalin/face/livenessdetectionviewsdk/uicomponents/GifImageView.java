package com.cytalin.face.livenessdetectionviewsdk.uicomponents;

import android.widget.ImageView;

public class GifImageView extends ImageView {
    private static final String TAG = GifImageView.class.getSimpleName();

    /**
     * Only subclasses can create it; ImageView receives a null Context.
     */
    protected GifImageView() {
        super(null);
    }
}
