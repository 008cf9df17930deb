// Stand-in for the chat SDK's io.rong.imkit.model.UIConversation: a row of the conversation list.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {
    private final Conversation.ConversationType conversationType;
    private final String conversationTargetId;
    private final String uiConversationTitle;

    public UIConversation(Conversation.ConversationType conversationType, String conversationTargetId, String uiConversationTitle) {
        this.conversationType = conversationType;
        this.conversationTargetId = conversationTargetId;
        this.uiConversationTitle = uiConversationTitle;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }
}
