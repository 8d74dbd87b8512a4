/*
 * Lazily supplies one shared ImageService, built as an ImagePickerImpl on the first getInstance
 * call.
 */
package com.qx.wuji.impl.media.image;

import com.qx.wuji.apps.runtime.interfaces.ImageService;

public class ImagePickerHolder {

    /**
     * A non-null value set here before the first call is what getInstance returns.
     */
    public static volatile ImageService instance = null;

    private ImagePickerHolder() {
    }

    public static ImageService getInstance() {
        if (instance == null) {
            synchronized (ImagePickerHolder.class) {
                if (instance == null)
                    instance = new ImagePickerImpl();
            }
        }
        return instance;
    }
}
