// Stand-in for the chat SDK's client (io.rong.imlib.RongIMClient), which no registry serves. There is
// no chat server: the client keeps the connected user, each user's conversations and messages in memory,
// reports CONNECTED on connect and calls back on the main thread. A test delivers an incoming message
// with receiveMessage(Message), in place of the server.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener receiveMessageListener;

    /** Conversations by connected user, type and target id, the most recently active last. */
    private final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private String currentUserId;

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /**
     * Connects the user the token stands for. With no server to resolve it, the token itself is taken
     * as the user's id; an empty token is refused.
     */
    public static void connect(final String token, final ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isEmpty()) {
                    callback.onTokenIncorrect();
                    return;
                }
                instance.currentUserId = token;
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
                callback.onSuccess(token);
            }
        });
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /** Stores a message the current user sends; call on the main thread. */
    public void sendMessage(Message message) {
        message.setSenderUserId(currentUserId);
        store(message);
    }

    /**
     * Delivers a message that arrives from the conversation's target, as the server would: on the
     * main thread it is stored, its conversation's unread count goes up and the receive listener hears it.
     */
    public void receiveMessage(final Message message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                message.setSenderUserId(message.getTargetId());
                Conversation conversation = store(message);
                conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
                if (receiveMessageListener != null) {
                    receiveMessageListener.onReceived(message, 0);
                }
            }
        });
    }

    private Conversation store(Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        Conversation conversation = conversations.remove(key);
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
            messages.put(key, new ArrayList<Message>());
        }
        conversations.put(key, conversation);
        conversation.setLatestMessage(message);
        messages.get(key).add(message);
        return conversation;
    }

    /** Each connected user's conversations, messages and unread counts stand apart. */
    private String key(Conversation.ConversationType type, String targetId) {
        return currentUserId + "/" + type + ":" + targetId;
    }

    /** The current user's conversations, the most recently active first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (Map.Entry<String, Conversation> entry : conversations.entrySet()) {
            if (entry.getKey().startsWith(currentUserId + "/")) {
                list.add(entry.getValue());
            }
        }
        Collections.reverse(list);
        return list;
    }

    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
    }

    public int getTotalUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation conversation : getConversationList()) {
            if (Arrays.asList(types).contains(conversation.getConversationType())) {
                count += conversation.getUnreadMessageCount();
            }
        }
        return count;
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    /** Connect failures; the stand-in has no server, so none occurs. */
    public enum ErrorCode {
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
