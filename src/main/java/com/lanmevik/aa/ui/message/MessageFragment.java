/*
 * Message tab: inflates the conversation list layout and, in initView, gives its view pager a
 * MessagePagerAdapter built on this fragment's child fragment manager. The listener and data hooks
 * are empty.
 */
package com.lanmevik.aa.ui.message;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicFragment;
import com.lanmevik.aa.logic.adapter.MessagePagerAdapter;

public class MessageFragment extends BasicFragment {

	public final static String TAG = "MessageFragment";

	private ViewPager viewPager;

	public MessageFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.conversationlist, container,
				false);
		initView();
		initListener();
		initData();
		return mContentView;
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) mContentView.findViewById(R.id.viewpager_chat);
		// The child fragment manager keeps the pages nested in this fragment's lifecycle rather
		// than the activity's.
		viewPager.setAdapter(new MessagePagerAdapter(getChildFragmentManager(),
				getActivity()));
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

}
