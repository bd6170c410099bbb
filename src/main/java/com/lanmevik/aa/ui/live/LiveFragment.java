/*
 * Inflates the live layout into mContentView and runs the base class's three init hooks in order.
 * All three hooks are empty, so the screen shows only what the layout itself declares.
 */
package com.lanmevik.aa.ui.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicFragment;

public class LiveFragment extends BasicFragment{

	public final static String TAG = "LiveFragment";
	
	public LiveFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_live, container, false);
		initView();
		initListener();
		initData();
		return mContentView;
	}
	@Override
	protected void initView() {
		
	}
	@Override
	protected void initListener() {
		
	}
	@Override
	protected void initData() {
		
	}
}
