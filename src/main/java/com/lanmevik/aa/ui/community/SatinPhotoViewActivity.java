/*
 * Full-screen swipeable viewer for a list of images passed in the intent, with a "current/total"
 * counter. initView reads the list under "com.nexion.ob" and the start index under "currNo" (1
 * when absent), hands the list to PhotoPagerAdapter and jumps to that page. initData then shows
 * the counter, and onPageSelected keeps it in step while the user swipes.
 */
package com.lanmevik.aa.ui.community;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.widget.HackyViewPager;
import com.lanmevik.aa.logic.model.community.SatinImage;
import com.lanmevik.aa.utils.ImageHelper;

import io.rong.photoview.PhotoView;

import java.util.List;

public class SatinPhotoViewActivity extends BasicActivity implements ViewPager.OnPageChangeListener{


    private ViewPager viewPager;
    private TextView pageText;
    private List<SatinImage> photos;
    private int currentIndex;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_photoview_viewpager;
    }

    @Override
    protected void initView() {
        photos = (List<SatinImage>) getIntent().getSerializableExtra("com.nexion.ob");
        // The index is 0-based like ViewPager pages and the counter shows it plus one, so currNo 0
        // with 5 photos reads "1/5".
        currentIndex = getIntent().getIntExtra("currNo",1);
        viewPager  =(HackyViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotoPagerAdapter(photos));
        viewPager.setCurrentItem(currentIndex);

    }

    @Override
    protected void initListener() {
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        pageText = (TextView)findViewById(R.id.page_tx);
        pageText.setText((currentIndex+1)+"/"+photos.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pageText.setText((position+1)+"/"+photos.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates one zoomable PhotoView per page on demand and removes it when the pager drops that
     * page; the page object it hands to ViewPager is the view itself.
     */
    static class  PhotoPagerAdapter extends PagerAdapter{

        private List<SatinImage> photoList;

        public PhotoPagerAdapter(List<SatinImage> photoList) {
            this.photoList = photoList;
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the very view it added to
            // the container.
            return view==o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoView(container,position);
        }

        /**
         * 创建插入的view
         */
        public View createPhotoView(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            ImageHelper.loadImage(photoList.get(position).getImgUrl(),photoView, R.mipmap.online_default_img, R.mipmap.online_default_img);
            // Adding the view to the container is the adapter's job in instantiateItem; without
            // this the page would stay blank.
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }
}
