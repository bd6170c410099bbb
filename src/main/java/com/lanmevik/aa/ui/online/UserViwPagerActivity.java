/*
 * Full-screen swipeable viewer for the photo list and start index passed in the intent, with an
 * "n/total" counter. initView reads both extras and installs a pager adapter. initData finds the
 * counter and writes the first value, and onPageSelected rewrites it on every swipe. Each page is
 * a PhotoView built on demand. Pages past index 2 load a blurred image when the logged-in user is
 * not VIP.
 */
package com.lanmevik.aa.ui.online;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.widget.HackyViewPager;
import com.lanmevik.aa.logic.model.album.AlbumPhoto;
import com.lanmevik.aa.utils.ImageHelper;

import io.rong.photoview.PhotoView;

import java.util.List;

public class UserViwPagerActivity extends BasicActivity implements ViewPager.OnPageChangeListener {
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
        // The cast is unchecked, and the list must be present because getCount and the counter
        // both call photos.size().
        photos =  (List<AlbumPhoto>)getIntent().getSerializableExtra("com.nexion.ob");
        // Falls back to index 1 when no "currNo" extra is given.
        currentIndex = getIntent().getIntExtra("currNo",1);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotoPagerAdapter(photos));
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void initListener() {
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        pageText = (TextView) findViewById(R.id.page_tx);
        // The counter is 1-based: index 0 of 5 photos shows "1/5".
        pageText.setText((currentIndex + 1) + "/" + photos.size());
    }
    class PhotoPagerAdapter extends PagerAdapter {
        private List<AlbumPhoto> photos;
        public PhotoPagerAdapter(List<AlbumPhoto> photos) {
            this.photos = photos;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        /**
         * Builds a fresh PhotoView for each page, adds it to the container at full size and
         * returns it as the page key, which destroyItem later removes.
         */
        public View createPage(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());

            // Uses the same threshold as the album list: indices 0 to 2 load clear for everyone,
            // and 3 and above load blurred for non-VIP users. The same default image is passed for
            // both resource arguments.
            if (position > 2){
                if (!StarLinkApplication.loginInfo.getUser().isVipType()){
                    ImageHelper.loadBlurImage(UserViwPagerActivity.this,photos.get(position).getImgUrl(),photoView,R.mipmap.online_default_img,R.mipmap.online_default_img);
                }else {
                    ImageHelper.loadImageWithPlaceholder(UserViwPagerActivity.this,photos.get(position).getImgUrl(),photoView,R.mipmap.online_default_img,R.mipmap.online_default_img);
                }
            }else {
                ImageHelper.loadImageWithPlaceholder(UserViwPagerActivity.this,photos.get(position).getImgUrl(),photoView,R.mipmap.online_default_img,R.mipmap.online_default_img);
            }

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page belongs to a view only when the two are the same object, because createPage
            // returns the view itself.
            return view == object;
        }
    }
    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Converts the 0-based page index to the 1-based counter text.
        pageText.setText((i + 1) + "/" + photos.size());
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
