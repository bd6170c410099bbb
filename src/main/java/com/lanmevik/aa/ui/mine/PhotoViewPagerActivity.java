/*
 * Shows a list of album photos full screen in a swipeable pager, with a one-based position label
 * such as "3/7". The list and starting position come from the launching intent. initView builds
 * the pager, initListener registers this activity for page changes, and initData binds the label
 * that onPageSelected keeps current.
 */
package com.lanmevik.aa.ui.mine;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.widget.HackyViewPager;
import com.lanmevik.aa.logic.model.album.AlbumPhoto;
import com.lanmevik.aa.utils.ImageHelper;

import io.rong.photoview.PhotoView;

import java.util.List;

public class PhotoViewPagerActivity extends BasicActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TextView pageText;
    private List<AlbumPhoto> photos;
    private int currentIndex;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_photoview_viewpager;
    }

    @Override
    protected void initView() {
        // The caller must put a serializable AlbumPhoto list under this same key, since both the
        // label and the adapter call size() on it.
        this.photos = (List<AlbumPhoto>) getIntent().getSerializableExtra("com.nexion.ob");
        // currNo is used directly as a zero-based pager position, so the label shows currNo + 1.
        // It defaults to 1 when the extra is missing.
        this.currentIndex = getIntent().getIntExtra("currNo",1);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotoPagerAdapter(this.photos));
        viewPager.setCurrentItem(this.currentIndex);
    }

    @Override
    protected void initListener() {
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        pageText = (TextView) findViewById(R.id.page_tx);
        // The label is one-based: position 0 of five photos shows "1/5".
        pageText.setText((this.currentIndex+1)+"/"+photos.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Applies the same one-based rule each time the user settles on a page.
        pageText.setText((position+1)+"/"+photos.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Builds one zoomable PhotoView per position when the pager asks for it, and removes it from
     * the container when the pager discards that page. Each page view is also its own key object,
     * which isViewFromObject relies on.
     */
    class PhotoPagerAdapter extends PagerAdapter{

        private List<AlbumPhoto> photos;

        public PhotoPagerAdapter(List<AlbumPhoto> obj){
            this.photos = obj;
        }

        @Override
        public int getCount() {
            return this.photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPage(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
                // Loads the photo URL into the view and passes the online_default_img resource for
                // both image arguments.
                ImageHelper.loadImage(photos.get(position).getImgUrl(),
                        photoView, R.mipmap.online_default_img, R.mipmap.online_default_img);
            // The view is added to the container here and returned as the page key, so destroyItem
            // can remove it later.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }
    }

}
