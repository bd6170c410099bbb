// Stand-in for the chat SDK's conversation screen (io.rong.imkit.fragment.ConversationFragment), which
// no registry serves: the messages of the conversation named by setUri, an input and a send button,
// built in code (a vertical LinearLayout: the message ListView, then a row with the EditText and the
// Button). Sending runs RongIM's send listener and stores the message; an open conversation is read.
package io.rong.imkit.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ArrayAdapter<String> adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (targetId != null) {
                RongIM.getInstance().clearUnread(conversationType, targetId);
            }
            refresh();
        }
    };

    /** Shows the conversation of rong://<package>/conversation/<type>?targetId=<id> and marks it read. */
    public void setUri(Uri uri) {
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = uri.getQueryParameter("targetId");
        RongIM.getInstance().clearUnread(conversationType, targetId);
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // The input row has only a text field and a send button, where IMKit's own input bar also
        // offers emoji and plugin buttons.
        LinearLayout inputBar = new LinearLayout(context);
        final EditText input = new EditText(context);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (targetId == null || text.trim().isEmpty()) {
                    return;
                }
                if (RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, text)) != null) {
                    input.setText("");
                }
            }
        });
        inputBar.addView(send);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refresh();
        return root;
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
        if (adapter == null || targetId == null) {
            return;
        }
        adapter.clear();
        for (Message message : RongIMClient.getInstance().getHistoryMessages(conversationType, targetId)) {
            // Each row is plain text, the sender's name and the message content, where IMKit draws
            // each message as a bubble beside the sender's portrait.
            adapter.add(senderName(message) + ": " + message.getContent());
        }
    }

    private String senderName(Message message) {
        UserInfo userInfo = targetId.equals(message.getSenderUserId())
                ? RongIM.getInstance().getUserInfo(targetId) : RongIM.getInstance().getCurrentUserInfo();
        return userInfo != null ? userInfo.getName() : message.getSenderUserId();
    }
}
