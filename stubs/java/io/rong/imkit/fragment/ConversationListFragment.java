// Stand-in for the chat SDK's conversation list (io.rong.imkit.fragment.ConversationListFragment),
// which no registry serves: a ListView, built in code, of the conversations the stand-in RongIMClient
// holds, the most recently active first, each with its unread count and latest message. A click opens
// the conversation through rong://<package>/conversation/private?targetId=..&title=.. .
package io.rong.imkit.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private List<Conversation> conversations = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        refresh();
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().registerObserver(observer);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIM.getInstance().unregisterObserver(observer);
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        conversations = RongIMClient.getInstance().getConversationList();
        adapter.clear();
        for (Conversation conversation : conversations) {
            String unread = conversation.getUnreadMessageCount() > 0 ? " (" + conversation.getUnreadMessageCount() + ")" : "";
            // Each row is plain text with no portrait, where IMKit's own conversation list shows
            // the target's portrait beside the name.
            adapter.add(title(conversation.getTargetId()) + unread + ": " + conversation.getLatestMessage().getContent());
        }
    }

    /** The target's name from RongIM's user info, else its id. */
    private String title(String targetId) {
        UserInfo userInfo = RongIM.getInstance().getUserInfo(targetId);
        return userInfo != null && userInfo.getName() != null ? userInfo.getName() : targetId;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String targetId = conversations.get(position).getTargetId();
        RongIM.getInstance().startPrivateChat(getActivity(), targetId, title(targetId));
    }
}
