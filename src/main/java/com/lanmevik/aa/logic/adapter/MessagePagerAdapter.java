/*
 * Pager adapter with one page; FragmentPagerAdapter calls getItem only when it has no fragment for
 * that position yet, so each call creates a new TextFragment.
 */
package com.lanmevik.aa.logic.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmevik.aa.ui.message.TextFragment;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    public MessagePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * One page: the list of conversations.
     */
    @Override
    public Fragment getItem(int position) {
        return new TextFragment();
    }

    @Override
    public int getCount() {
        // One page, matching getItem, which gives the same kind of fragment for any position.
        return 1;
    }
}
