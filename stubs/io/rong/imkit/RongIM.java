// Stand-in for the chat SDK's io.rong.imkit.RongIM (IMKit 2.x API): the kit's entry point. Conversations and
// messages are kept by the stand-in RongIMClient, in memory; this class adds the user and group infos, the
// listeners of the kit's views, the message templates and the conversation URIs.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    /** Taps in the conversation list; returning true means handled. */
    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    /** Taps in the conversation view; returning true means handled. */
    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final RongIM INSTANCE = new RongIM();

    static ConversationClickListener conversationClickListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates = new HashMap<>();
    private final Map<IUnReadMessageObserver, Runnable> unReadObservers = new HashMap<>();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Starts the kit afresh, with what a new process would hold: no user, no messages, no registrations. */
    public static void init(Context context) {
        RongIMClient.getInstance().reset();
        RongUserInfoManager.getInstance().clear();
        RongExtensionManager.getInstance().reset();
        INSTANCE.templates.clear();
        conversationClickListener = null;
        conversationListBehaviorListener = null;
        INSTANCE.messageAttachedUserInfo = false;
    }

    /** See RongIMClient.connect for the token convention. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider, isCacheGroupInfo);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    /** Stand-in accessor, for the conversation list. */
    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.getInstance().registerMessageType(type);
    }

    /** The provider draws the message type named by its {@link ProviderTag}. */
    public void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        templates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    @SuppressWarnings("unchecked")
    IContainerItemProvider.MessageProvider<MessageContent> getMessageTemplate(MessageContent content) {
        return (IContainerItemProvider.MessageProvider<MessageContent>) templates.get(content.getClass());
    }

    /** Stand-in helper: a message's one-line text, as the conversation list and view show it. */
    public String getContentSummary(MessageContent content) {
        IContainerItemProvider.MessageProvider<MessageContent> template = getMessageTemplate(content);
        if (template != null) {
            return template.getContentSummary(content).toString();
        }
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        return "[消息]";
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
    }

    /** Opens rong://<package>/conversation/<type>?targetId=..&title=.. (the app's manifest routes it). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            uri.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private boolean messageAttachedUserInfo;

    /** On: what the user sends carries the user's info (content.getUserInfo()). */
    public void setMessageAttachedUserInfo(boolean state) {
        messageAttachedUserInfo = state;
    }

    /** Sent as the current user, with the user's info attached to the content when that is on. */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        if (messageAttachedUserInfo) {
            attachUserInfo(message.getContent(), getCurrentUserId());
        }
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    /**
     * Tests' entry point for a message from another user (RongIMClient.relay delivers the ones sent here). Give
     * it Message.obtain(targetId, type, content) and, in a group, setSenderUserId(..) (a private message comes
     * from its target). It is stored as unread,
     * then the kit's views and unread observers are told.
     */
    public void receiveMessage(Message message) {
        if (message.getSenderUserId() == null && message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            message.setSenderUserId(message.getTargetId());
        }
        attachUserInfo(message.getContent(), message.getSenderUserId());
        RongIMClient.getInstance().receiveMessage(message);
    }

    private static void attachUserInfo(MessageContent content, String userId) {
        if (content.getUserInfo() == null && userId != null) {
            content.setUserInfo(RongUserInfoManager.getInstance().getUserInfo(userId));
        }
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
        RongIMClient.getInstance().changed();
    }

    public void refreshGroupInfoCache(Group group) {
        RongUserInfoManager.getInstance().setGroupInfo(group);
        RongIMClient.getInstance().changed();
    }

    /** The conversations, titled from the user and group infos (the target id while none is known). */
    public void getConversationList(final RongIMClient.ResultCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                for (Conversation c : conversations) {
                    title(c);
                }
                callback.onSuccess(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                final RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if (conversation != null) {
                    title(conversation);
                }
                callback.onSuccess(conversation);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    private static void title(Conversation c) {
        String name;
        Uri portrait;
        if (c.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(c.getTargetId());
            name = group == null ? null : group.getName();
            portrait = group == null ? null : group.getPortraitUri();
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(c.getTargetId());
            name = user == null ? null : user.getName();
            portrait = user == null ? null : user.getPortraitUri();
        }
        c.setConversationTitle(name != null ? name : c.getTargetId());
        c.setPortraitUrl(portrait == null ? null : portrait.toString());
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getLatestMessages(type, targetId, count, callback);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, callback);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    /** The observer hears the unread count of these conversation types now and after every change. */
    public void addUnReadMessageCountChangedObserver(final IUnReadMessageObserver observer,
                                                     final Conversation.ConversationType... types) {
        Runnable tell = new Runnable() {
            public void run() {
                observer.onCountChanged(RongIMClient.getInstance().getUnreadCount(types));
            }
        };
        unReadObservers.put(observer, tell);
        RongIMClient.getInstance().addChangeListener(tell);
        new Handler(Looper.getMainLooper()).post(tell);
    }

    /** The observer hears no more counts. */
    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        RongIMClient.getInstance().removeChangeListener(unReadObservers.remove(observer));
    }
}
