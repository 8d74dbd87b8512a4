package com.zhihu.matisse.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Stand-in for the Matisse album picker library (not served by any registry): its thumbnail
 * engine, which hands the loading on to Glide.
 */
public class a {
    public void loadThumbnail(Context context, int size, ImageView imageView, File file) {
        Glide.with(context).load(file).asBitmap().override(size, size).centerCrop().into(imageView);
    }
}
