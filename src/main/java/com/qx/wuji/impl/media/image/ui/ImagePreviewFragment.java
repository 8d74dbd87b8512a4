/*
 * Shows one image, given by URL in the fragment arguments, in a zoomable view. newInstance stores
 * the URL under img_url. onViewCreated reads it back once the layout is inflated and loads it with
 * Glide.
 */
package com.qx.wuji.impl.media.image.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.qx.wuji.demo.test.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImagePreviewFragment extends Fragment {

    public static ImagePreviewFragment newInstance(String imageUrl) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        // Keeping the URL in arguments rather than in a field lets it survive the system
        // recreating the fragment.
        Bundle args = new Bundle();
        args.putString("img_url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_img_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String imageUrl = getArguments().getString("img_url");
        // A null or empty URL leaves the view blank without starting a load.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.image_view);
            // The display type is set before loading so the image is scaled to fit the screen.
            // dontAnimate shows it without a transition.
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            Glide.with(getActivity())
                    .load(imageUrl)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .into(imageView);
        }

    }
}
