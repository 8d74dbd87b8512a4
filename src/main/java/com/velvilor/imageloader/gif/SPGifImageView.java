package com.velvilor.imageloader.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velvilor.core.assertion.Logger2;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * ImageView that shows gif bytes: setBytes shows the first frame and takes the gif's size, start plays it.
 */
public class SPGifImageView extends ImageView {

    private byte[] bytes;
    private int gifWidth;
    private int gifHeight;

    public SPGifImageView(Context context) {
        super(context);
    }

    public SPGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
        Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (frame != null) {
            gifWidth = frame.getWidth();
            gifHeight = frame.getHeight();
            setImageBitmap(frame);
        }
    }

    /**
     * Plays the gif through the platform's animated image decoder (API 28 and above); below that, and when the
     * bytes can't be decoded, the first frame stays.
     */
    public void start() {
        if (bytes == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        try {
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            setImageDrawable(drawable);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (IOException e) {
            Logger2.log("IMAGE_LOADER", "gif 解码失败 " + e);
        }
    }

    public int getGifWidth() {
        return gifWidth;
    }

    public int getGifHeight() {
        return gifHeight;
    }
}
