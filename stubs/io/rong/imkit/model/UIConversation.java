// Stand-in for the chat SDK's io.rong.imkit.model.UIConversation: a row of the conversation list.
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imlib.model.Conversation;

public class UIConversation {
    private final Conversation.ConversationType conversationType;
    private final String conversationTargetId;
    private final String uiConversationTitle;
    private final Uri iconUrl;

    public UIConversation(Conversation.ConversationType conversationType, String conversationTargetId, String uiConversationTitle, Uri iconUrl) {
        this.conversationType = conversationType;
        this.conversationTargetId = conversationTargetId;
        this.uiConversationTitle = uiConversationTitle;
        this.iconUrl = iconUrl;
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

    /** The portrait of the conversation's user or group, null when none is known. */
    public Uri getIconUrl() {
        return iconUrl;
    }
}
