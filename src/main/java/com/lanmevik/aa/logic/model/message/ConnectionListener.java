/*
 * Reacts to RongIM connection status changes. When the status becomes CONNECTED, it registers
 * listeners for unread counts, incoming messages, outgoing messages and conversation clicks.
 * Increases in the unread count are posted on the EventBus as an IntHolder, and received messages
 * are only logged. Each send by a non-VIP user runs the static Action set through setListener, so
 * that Action must be set before such a user's first send.
 */
package com.lanmevik.aa.logic.model.message;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lanmevik.aa.event.IntHolder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.callback.Action;
import com.lanmevik.aa.utils.LogHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConnectionListener implements RongIMClient.ConnectionStatusListener {
	/**
	 * Because this is static, one Action serves every ConnectionListener instance, and the last
	 * setListener call replaces any earlier one.
	 */
	public static Action listener;

	public static void setListener(Action listener) {
		ConnectionListener.listener = listener;
	}

	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
		// Only CONNECTED does anything, and each later CONNECTED registers new listener objects
		// again. Other statuses leave existing registrations in place.
		switch (connectionStatus) {
			case CONNECTED:
				registerListeners();
				break;
			default:
				break;
		}
	}

	private void registerListeners() {
		// Registration is skipped entirely when RongIM.getInstance() returns null.
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new UnreadCountListener(), Conversation.ConversationType.PRIVATE);
			RongIM.setOnReceiveMessageListener(new MessageReceiveListener());
			RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
				@Override
				public Message onSend(Message message) {
					// The logged-in user is read from StarLinkApplication on every send, so
					// loginInfo and its user must exist by then.
					if (!StarLinkApplication.loginInfo.getUser().isVipType()) {
						listener.execute();
					}
					// The same Message object is returned, so nothing about it is altered here.
					return message;
				}

				@Override
				public boolean onSent(Message message, RongIM.SentMessageErrorCode code) {
					// 发送失败 code 的状态码可以从 SentMessageErrorCode 查看。
					return true;
				}
			});
			RongIM.setConversationBehaviorListener(new DefaultConversationBehaviorListener());
		}
	}

	private class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener {

		@Override
		public void onMessageIncreased(int count) {
			LogHelper.getInstance().debug("---", "count:" + count);
			// Wrapping count in an IntHolder delivers it to EventBus subscribers of that type.
			de.greenrobot.event.EventBus.getDefault().post(new IntHolder(count));
		}
	}

	private class MessageReceiveListener implements RongIMClient.OnReceiveMessageListener {

		@Override
		public boolean onReceived(Message message, int i) {
			LogHelper.getInstance().debug("message", "message" + message);
			Log.d("message_", "message" + message);
			return false;
		}
	}

	/**
	 * 这里放置一下RongIM.ConversationBehaviorListener的默认实现
	 */
	static class DefaultConversationBehaviorListener implements RongIM.ConversationBehaviorListener {
		/**
		 * Each callback in this class returns false without acting on the event.
		 */
		@Override
		public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
			return false;
		}

		@Override
		public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
			return false;
		}

		@Override
		public boolean onMessageClick(Context context, View view, Message message) {
			return false;
		}

		@Override
		public boolean onMessageLinkClick(Context context, String s) {
			return false;
		}

		@Override
		public boolean onMessageLongClick(Context context, View view, Message message) {
			return false;
		}
	}
}
