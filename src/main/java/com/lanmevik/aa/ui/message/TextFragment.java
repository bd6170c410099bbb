/*
 * A conversation list that shows a short toast on each item tap, then passes the tap to
 * ConversationListFragment's default handling.
 */
package com.lanmevik.aa.ui.message;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import io.rong.imkit.fragment.ConversationListFragment;

public class TextFragment extends ConversationListFragment{
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
		Toast.makeText(getActivity(), "没反应", Toast.LENGTH_SHORT).show();
		super.onItemClick(adapterView, view, position, id);
	}
}
