/*
 * Main-thread handler that applies a finished LoadResult to its view. Message 1 sets a bitmap, and
 * message 2 feeds GIF bytes to an SPGifImageView and starts it. Either one falls back to the
 * result's resource when nothing arrived.
 */
package com.velvilor.imageloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.velvilor.core.assertion.Logger2;
import com.velvilor.imageloader.gif.SPGifImageView;

public class ResultHandler extends Handler {

    public ResultHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LoadResult result = (LoadResult) msg.obj;
        ImageView imageView = result.imageView;
        String tag = (String) imageView.getTag();
        // Results whose url no longer matches the view's tag came from an older request and are
        // only logged.
        if (tag.equals(result.url)) {
            int what = msg.what;
            if (1 == what) {
                if (result.bitmap != null) {
                    imageView.setImageBitmap(result.bitmap);
                } else if (result.placeholderRes != 0) {
                    imageView.setImageResource(result.placeholderRes);
                }
            } else if (2 == what) {
                // Message 2 on a plain ImageView does nothing.
                if (imageView instanceof SPGifImageView) {
                    // An empty byte array counts as a failure, like null.
                    if (result.bytes != null && result.bytes.length > 0) {
                        ((SPGifImageView) imageView).setBytes(result.bytes);
                        ((SPGifImageView) imageView).start(); //播放gif动画
                    } else if (result.placeholderRes != 0) {
                        imageView.setImageResource(result.placeholderRes);
                    }
                }
            }
        } else {
            Logger2.log("IMAGE_LOADER", "不是最新数据");
        }
    }
}
