/*
 * Supplies a two-page pager: each page is a BurstLightFragmentList built from its index, 0 or 1,
 * and both the page count and the tab titles come from the titles array, so its length sets how
 * many pages exist.
 */
package com.lanmevik.aa.logic.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmevik.aa.ui.mine.BurstLightFragmentList;

public class BrustLightAdapter  extends FragmentPagerAdapter {

    private Context context;

    private  String[] titles = { "爆我的灯", "我爆的灯" };

    public BrustLightAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return BurstLightFragmentList.newInstance(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
