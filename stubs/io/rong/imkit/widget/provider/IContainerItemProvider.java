// Stand-in for the chat SDK's io.rong.imkit.widget.provider.IContainerItemProvider: how a message type is drawn
// in the conversation view (MessageProvider, registered through RongIM.registerMessageTemplate).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {
    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {
        public abstract void bindView(View view, int position, T content, UIMessage message);

        /** The text the conversation list shows for the message. */
        public abstract Spannable getContentSummary(T content);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);
    }
}
