package com.qx.wuji.apps.runtime.interfaces;

import android.content.Context;

import com.qx.wuji.apps.scheme.actions.ChooseImageAction;

/** The host's image service: picks images from the album and previews images. */
public interface ImageService {
    void previewImage(Context context, String[] imageList, int curIndex);

    void chooseImage(Context context, int maxCount, ChooseImageAction.Callback callback);
}
