// Stand-in for NineGridImageViewAdapter of NineGridImageView (com.jaeger.ninegridimageview), which no
// registry serves. generateImageView makes each cell's ImageView, onDisplayImage shows one item in it,
// onItemImageClick handles a tap.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public abstract class NineGridImageViewAdapter<T> {

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    protected void onItemImageClick(Context context, ImageView imageView, int index, List<T> list) {
    }
}
