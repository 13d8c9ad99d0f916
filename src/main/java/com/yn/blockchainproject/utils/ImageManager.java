/*
 * Shared wrapper over Glide. loadImage takes any model Glide accepts, while loadPhotoImage takes a
 * string and crops the image to a circle. Each request follows the lifecycle of the context passed
 * in.
 */
package com.yn.blockchainproject.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageManager {

    private static final ImageManager instance = new ImageManager();

    public static ImageManager getInstance() {
        return instance;
    }

    public void loadImage(Context context, Object url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public void loadPhotoImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).circleCrop().into(imageView);
    }
}
