/*
 * Static helpers that change two per-conversation settings through RongIM: pinning and
 * do-not-disturb. Each call returns at once, and the result arrives later in a callback. Success
 * is ignored and only failure shows a short toast, so the caller gets no signal either way.
 */
package com.brivanor.app.xiaoshiguang.rong;

import android.content.Context;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 会话设置：置顶和免打扰，失败时提示
 */
public class OperationRong {
    /**
     * state true pins the conversation to the top and false unpins it; context is kept for the
     * toast shown if the call fails.
     */
    public static void setConversationTop(final Context context, Conversation.ConversationType type, String targetId, boolean state) {
        RongIM.getInstance().setConversationToTop(type, targetId, state, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** state 为 true 时免打扰 */
    public static void setConverstionNotif(final Context context, Conversation.ConversationType type, String targetId, boolean state) {
        // false restores NOTIFY, so this one call turns muting both on and off.
        RongIM.getInstance().setConversationNotificationStatus(type, targetId,
                state ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
