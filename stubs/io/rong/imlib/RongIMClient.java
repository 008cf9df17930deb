// Stand-in for the chat SDK's io.rong.imlib.RongIMClient, and for the chat server it talks to: one device, and each
// user's conversations, messages and undelivered messages live in memory in the app's process for as long as it runs.
// A private message (and a notice the backend sends through relay) reaches its user at once when that user is the one
// connected, else on that user's next connect, as unread. Group messages stay with the sender: the stand-in doesn't
// know a group's members. Results arrive later on the main thread, as from the real client.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

public final class RongIMClient {
    public enum ErrorCode {
        NOT_CONNECTED("not connected to the chat server");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    /** One user's conversations, messages and settings, and the messages the server holds until that user connects. */
    private static final class Store {
        final Map<String, Conversation> conversations = new LinkedHashMap<>();
        final Map<String, List<Message>> messages = new HashMap<>();
        final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
        final List<Message> undelivered = new ArrayList<>();
    }

    private final Map<String, Store> stores = new HashMap<>();
    private String currentUserId;
    /** The connected user's store (an empty one while no one is connected). */
    private Map<String, Conversation> conversations = new LinkedHashMap<>();
    private Map<String, List<Message>> messages = new HashMap<>();
    private Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
    private final Map<String, Class<? extends MessageContent>> registeredTypes = new HashMap<>();
    private final List<Runnable> changeListeners = new ArrayList<>();
    private int lastMessageId;
    private long lastSentTime;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Token convention (set by the app's backend replacement): "rong-" + userId + "-" + random part. The user
     * id is read from the token; anything else is refused through onTokenIncorrect.
     */
    public static void connect(String token, final ConnectCallback callback) {
        int last = token == null ? -1 : token.lastIndexOf('-');
        if (token == null || !token.startsWith("rong-") || last <= "rong-".length() || last == token.length() - 1) {
            post(new Runnable() {
                public void run() {
                    callback.onTokenIncorrect();
                }
            });
            return;
        }
        final String userId = token.substring("rong-".length(), last);
        if (!userId.equals(INSTANCE.currentUserId)) {
            INSTANCE.currentUserId = userId;
            INSTANCE.use(INSTANCE.storeOf(userId));
        }
        post(new Runnable() {
            public void run() {
                callback.onSuccess(userId);
            }
        });
    }

    /** Stand-in: empties the stores, registrations and listeners (what a new process would hold). */
    public void reset() {
        stores.clear();
        logout();
        registeredTypes.clear();
        changeListeners.clear();
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /** Disconnects; the user's conversations stay for that user's next connect. */
    public void logout() {
        currentUserId = null;
        use(new Store());
    }

    private Store storeOf(String userId) {
        Store store = stores.get(userId);
        if (store == null) {
            store = new Store();
            stores.put(userId, store);
        }
        return store;
    }

    /** Shows this store, and receives the messages it held for its user. */
    private void use(Store store) {
        conversations = store.conversations;
        messages = store.messages;
        notificationStatus = store.notificationStatus;
        for (Message message : store.undelivered) {
            receiveMessage(message);
        }
        store.undelivered.clear();
        changed();
    }

    /**
     * The chat server's delivery to userId (from any thread, later on the main one): received at once when userId is
     * the one connected, else held until that user connects.
     */
    public static void relay(final String userId, final Message message) {
        post(new Runnable() {
            public void run() {
                if (userId.equals(INSTANCE.currentUserId)) {
                    INSTANCE.receiveMessage(message);
                } else {
                    INSTANCE.storeOf(userId).undelivered.add(message);
                }
            }
        });
    }

    /** Custom types travel encoded: they are rebuilt through their (byte[]) constructor, as the wire would. */
    public void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type + " has no @MessageTag");
        }
        registeredTypes.put(tag.value(), type);
    }

    /** Stores the message as sent by the current user; onAttached, then onSuccess. */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (currentUserId == null) {
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        callback.onError(message, ErrorCode.NOT_CONNECTED);
                    }
                });
            }
            return;
        }
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        store(message);
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            Message received = Message.obtain(currentUserId, Conversation.ConversationType.PRIVATE, message.getContent());
            received.setSenderUserId(currentUserId);
            relay(message.getTargetId(), received);
        }
        if (callback != null) {
            post(new Runnable() {
                public void run() {
                    callback.onAttached(message);
                    callback.onSuccess(message);
                }
            });
        }
    }

    /** Stores a message that arrived from another user, as unread (through relay, or RongIM.receiveMessage). */
    public void receiveMessage(Message message) {
        if (currentUserId == null) {
            throw new IllegalStateException("not connected");
        }
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        Conversation conversation = store(message);
        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
    }

    private Conversation store(Message message) {
        Class<? extends MessageContent> type = registeredTypes.get(message.getObjectName());
        if (type != null) {
            MessageContent sent = message.getContent();
            try {
                MessageContent received = type.getConstructor(byte[].class).newInstance((Object) sent.encode());
                received.setUserInfo(sent.getUserInfo());
                message.setContent(received);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type + " can't be decoded", e);
            }
        }
        lastSentTime = Math.max(System.currentTimeMillis(), lastSentTime + 1);
        message.setSentTime(lastSentTime);
        message.setMessageId(++lastMessageId);
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key, list);
        }
        list.add(message);
        Conversation conversation = conversation(message.getConversationType(), message.getTargetId());
        conversation.setLatestMessage(message.getContent());
        conversation.setSentTime(message.getSentTime());
        changed();
        return conversation;
    }

    private Conversation conversation(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            conversations.put(key(type, targetId), conversation);
        }
        return conversation;
    }

    /** Pinned first, then the latest message first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> list = new ArrayList<>(conversations.values());
        Collections.sort(list, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1) : Long.compare(b.getSentTime(), a.getSentTime()));
        deliver(callback, list);
    }

    /** null when there is no such conversation. */
    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        deliver(callback, conversations.get(key(type, targetId)));
    }

    /** Up to count messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        List<Message> list = new ArrayList<>(messagesOf(type, targetId));
        Collections.reverse(list);
        deliver(callback, new ArrayList<>(list.subList(0, Math.min(count, list.size()))));
    }

    /** Stand-in helper: the unread messages of conversations of these types, counted now. */
    public int getUnreadCount(Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        int count = 0;
        for (Conversation c : conversations.values()) {
            if (wanted.contains(c.getConversationType())) {
                count += c.getUnreadMessageCount();
            }
        }
        return count;
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null && conversation.getUnreadMessageCount() != 0) {
            conversation.setUnreadMessageCount(0);
            changed();
        }
        return true;
    }

    /** Drops the conversation with its messages. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed = conversations.remove(key(type, targetId)) != null;
        messages.remove(key(type, targetId));
        changed();
        deliver(callback, removed);
    }

    /** Empties the conversation; it stays in the list. */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        cleanHistory(type, targetId, Long.MAX_VALUE);
        deliver(callback, true);
    }

    /** The device is the only copy of the history here: drops the messages sent up to recordTime. */
    public void cleanRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                           final OperationCallback callback) {
        cleanHistory(type, targetId, recordTime);
        if (callback != null) {
            post(new Runnable() {
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    private void cleanHistory(Conversation.ConversationType type, String targetId, long upTo) {
        List<Message> list = messagesOf(type, targetId);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getSentTime() <= upTo) {
                list.remove(i);
            }
        }
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null) {
            Message latest = list.isEmpty() ? null : list.get(list.size() - 1);
            conversation.setLatestMessage(latest == null ? null : latest.getContent());
            conversation.setUnreadMessageCount(Math.min(conversation.getUnreadMessageCount(), list.size()));
        }
        changed();
    }

    /** Pinning a conversation that has no message yet adds it to the list. */
    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        conversation(type, targetId).setTop(isTop);
        changed();
        deliver(callback, true);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        notificationStatus.put(key(type, targetId), status);
        deliver(callback, status);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status = notificationStatus.get(key(type, targetId));
        deliver(callback, status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status);
    }

    /** The conversations of these types with messages of these objectNames whose text contains keyword. */
    public void searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames,
                                    ResultCallback<List<SearchConversationResult>> callback) {
        List<SearchConversationResult> results = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (!Arrays.asList(types).contains(c.getConversationType())) {
                continue;
            }
            int count = 0;
            for (Message m : messagesOf(c.getConversationType(), c.getTargetId())) {
                if (Arrays.asList(objectNames).contains(m.getObjectName()) && matches(m, keyword)) {
                    count++;
                }
            }
            if (count > 0) {
                results.add(new SearchConversationResult(c, count));
            }
        }
        deliver(callback, results);
    }

    /** Up to count matching messages sent before beginTime (0: from the latest), newest first. */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count,
                               long beginTime, ResultCallback<List<Message>> callback) {
        ArrayList<Message> found = new ArrayList<>();
        List<Message> list = messagesOf(type, targetId);
        for (int i = list.size() - 1; i >= 0 && found.size() < count; i--) {
            Message m = list.get(i);
            if ((beginTime == 0 || m.getSentTime() < beginTime) && matches(m, keyword)) {
                found.add(m);
            }
        }
        deliver(callback, found);
    }

    private static boolean matches(Message message, String keyword) {
        MessageContent c = message.getContent();
        String text = null;
        if (c instanceof TextMessage) {
            text = ((TextMessage) c).getContent();
        } else if (c instanceof RichContentMessage) {
            text = ((RichContentMessage) c).getTitle() + "\n" + ((RichContentMessage) c).getContent();
        } else if (c instanceof FileMessage) {
            text = ((FileMessage) c).getName();
        }
        return text != null && text.contains(keyword);
    }

    private List<Message> messagesOf(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : list;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + ":" + targetId;
    }

    /** Stand-in hook: the kit's views and unread observers follow the store through it. */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    /** Tells the listeners (on the main thread, later) that conversations, messages or user infos changed. */
    public void changed() {
        post(new Runnable() {
            public void run() {
                for (Runnable listener : new ArrayList<>(changeListeners)) {
                    listener.run();
                }
            }
        });
    }

    private static <T> void deliver(final ResultCallback<T> callback, final T result) {
        if (callback != null) {
            post(new Runnable() {
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
