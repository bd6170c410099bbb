/*
 * Drives a list of fragments through pager-style calls batched into one transaction.
 * instantiateItem and destroyItem each open the transaction lazily and queue add, show or hide.
 * finishUpdate commits it at once and clears it. Fragments are only hidden, never removed, so each
 * keeps its instance and views.
 */
package com.lanmevik.aa.framework.widget.fragmentswitch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragment instances. A page is shown by adding its fragment once
 * and showing it afterwards, and put away by hiding it, so every fragment keeps its instance and
 * its views.
 */
public class FragmentStateArrayPagerAdapter<T extends Fragment> extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final List<T> fragments = new ArrayList<>();
    /**
     * Pending transaction between the first item call and finishUpdate; null when no update is in
     * progress.
     */
    private FragmentTransaction transaction;

    public FragmentStateArrayPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void addAll(List<T> items) {
        // Appended to the end; positions of earlier fragments do not change.
        fragments.addAll(items);
    }

    public T getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T fragment = fragments.get(position);
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // The first time, the fragment is added into the container's id, so the container needs an
        // id; afterwards it is only shown again.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Hiding keeps the fragment added with its view alive, unlike remove or detach.
        transaction.hide((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Committing now makes the changes happen before this returns, and the state-loss
            // variant does not throw after the host's state is saved.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches the fragment whose root view is this exact view.
        return ((Fragment) object).getView() == view;
    }
}
