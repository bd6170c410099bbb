// Stand-in for the chat SDK's message model (io.rong.imlib.model.Message), which no registry
// serves: a text message in one conversation. The app only passes messages through; the stand-in's
// screens build, store and show them.
package io.rong.imlib.model;

public class Message {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String content;
    private String senderUserId;

    private Message(String targetId, Conversation.ConversationType conversationType, String content) {
        this.targetId = targetId;
        this.conversationType = conversationType;
        this.content = content;
    }

    /** A text message for the conversation of the given type with targetId. */
    public static Message obtain(String targetId, Conversation.ConversationType conversationType, String content) {
        return new Message(targetId, conversationType, content);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    @Override
    public String toString() {
        return "Message{" + conversationType + ":" + targetId + ", from " + senderUserId + ": " + content + "}";
    }
}
