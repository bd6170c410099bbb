// Stand-in for the chat SDK's UI kit entry (io.rong.imkit.RongIM), which no registry serves. It keeps
// in memory the current user, the user-info cache and the app's listeners over the stand-in
// RongIMClient: a send runs the send listener before the message is stored, an arriving message runs
// the receive listener and reports the unread count, and a private chat opens through the
// rong://<package>/conversation/private URI.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {
    private static final RongIM instance = new RongIM();

    private boolean initialized;
    private UserInfo currentUserInfo;
    private UserInfoProvider userInfoProvider;
    private boolean cacheProvidedUserInfo;
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private OnSendMessageListener sendMessageListener;
    private OnReceiveUnreadCountChangedListener unreadCountListener;
    private Conversation.ConversationType[] unreadCountTypes = {};
    /** Tells the stand-in's fragments that the stored conversations changed. */
    private final DataSetObservable observable = new DataSetObservable();

    private RongIM() {
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (receiveMessageListener != null) {
                    receiveMessageListener.onReceived(message, left);
                }
                // An open conversation marks what arrives in it as read before the count is reported.
                observable.notifyChanged();
                reportUnreadCount();
                return true;
            }
        });
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance.initialized = true;
    }

    /** Connects, setting the kit up first if init was not called. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        instance.initialized = true;
        RongIMClient.connect(token, callback);
    }

    /** The client, or null before init or connect. */
    public RongIMClient getRongIMClient() {
        return initialized ? RongIMClient.getInstance() : null;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        instance.userInfoProvider = provider;
        instance.cacheProvidedUserInfo = isCacheUserInfo;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        instance.receiveMessageListener = listener;
    }

    /** The stand-in's screens show no portraits, links or message actions, so nothing asks the listener. */
    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
        observable.notifyChanged();
    }

    /** Messages never leave this process, so there is no other side to read attached user info. */
    public void setMessageAttachedUserInfo(boolean attached) {
    }

    /** A user's info from the cache, else from the app's provider; null when neither knows the user. */
    public UserInfo getUserInfo(String userId) {
        UserInfo userInfo = userInfoCache.get(userId);
        if (userInfo == null && userInfoProvider != null) {
            userInfo = userInfoProvider.getUserInfo(userId);
            if (userInfo != null && cacheProvidedUserInfo) {
                userInfoCache.put(userId, userInfo);
            }
        }
        return userInfo;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        unreadCountListener = listener;
        unreadCountTypes = types;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /**
     * Sends a message from the current user, on the main thread: the send listener may change or drop
     * it (null); what it returns is stored (a send in memory cannot fail). Returns the stored message, or null.
     */
    public Message sendMessage(Message message) {
        if (sendMessageListener != null) {
            message = sendMessageListener.onSend(message);
        }
        if (message == null) {
            return null;
        }
        RongIMClient.getInstance().sendMessage(message);
        observable.notifyChanged();
        return message;
    }

    /** Marks a conversation read and reports the new unread count. */
    public void clearUnread(Conversation.ConversationType type, String targetId) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        reportUnreadCount();
    }

    private void reportUnreadCount() {
        if (unreadCountListener != null) {
            unreadCountListener.onMessageIncreased(RongIMClient.getInstance().getTotalUnreadCount(unreadCountTypes));
        }
    }

    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** Opens the private conversation with targetId: ACTION_VIEW of rong://<package>/conversation/private. */
    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    /** Send failures; the stand-in's sends do not fail. */
    public enum SentMessageErrorCode {
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
