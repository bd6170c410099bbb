// Stand-in for NineGridImageViewAdapter of NineGridImageView (com.jaeger.ninegridimageview), which no
// registry serves, under the name the code calls it by. a(Context) makes each cell's ImageView,
// a(Context, ImageView, T) shows one item in it, a(Context, ImageView, int, List<T>) handles a tap.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public abstract class b_2<T> {

    /** generateImageView. */
    protected ImageView a(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /** onDisplayImage. */
    protected abstract void a(Context context, ImageView imageView, T t);

    /** onItemImageClick. */
    protected void a(Context context, ImageView imageView, int index, List<T> list) {
    }
}
