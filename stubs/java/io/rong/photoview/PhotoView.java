// Stand-in for io.rong.photoview.PhotoView from the RongCloud IMKit SDK, which no registry serves: the
// image view each page of the photo pagers shows.
package io.rong.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }
}
