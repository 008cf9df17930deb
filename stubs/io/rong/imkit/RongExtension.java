// Stand-in for the chat SDK's io.rong.imkit.RongExtension. Here it is the whole conversation view, built in
// code (the library can't read the app's R): the messages of the conversation that the host activity's intent
// names (rong://<package>/conversation/<type>?targetId=..), the plugin bar of the registered extension modules,
// and an input bar that sends text. Message types with a registered template are drawn by it; the others as text.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class RongExtension extends LinearLayout {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final List<IPluginModule> plugins = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final LinearLayout pluginBar;
    private final Runnable reload = new Runnable() {
        public void run() {
            load();
        }
    };
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return messages.size();
        }

        public Object getItem(int position) {
            return messages.get(position);
        }

        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return row(position, messages.get(position));
        }
    };

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Uri data = activity(context).getIntent().getData();
        conversationType = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.US));
        targetId = data.getQueryParameter("targetId");

        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        pluginBar = new LinearLayout(context);
        addView(pluginBar);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            plugins.addAll(module.getPluginModules(conversationType));
        }
        showPlugins();

        // The SDK's input bar also has voice and emoji input; this one offers only a text field
        // and a send button, and it drops empty text.
        LinearLayout inputBar = new LinearLayout(context);
        final EditText input = new EditText(context);
        inputBar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.length() > 0) {
                    RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null);
                    input.setText("");
                }
            }
        });
        inputBar.addView(send);
        addView(inputBar);
    }

    private static Activity activity(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** The plugins in the bar (the list itself: removePlugin changes it). */
    public List<IPluginModule> getPluginModules() {
        return plugins;
    }

    public void removePlugin(IPluginModule plugin) {
        plugins.remove(plugin);
        showPlugins();
    }

    private void showPlugins() {
        pluginBar.removeAllViews();
        for (final IPluginModule plugin : plugins) {
            Button button = new Button(getContext());
            button.setText(plugin.obtainTitle(getContext()));
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    plugin.onClick(RongExtension.this);
                }
            });
            pluginBar.addView(button);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RongIMClient.getInstance().addChangeListener(reload);
        load();
    }

    @Override
    protected void onDetachedFromWindow() {
        RongIMClient.getInstance().removeChangeListener(reload);
        super.onDetachedFromWindow();
    }

    /** Shows the messages, oldest first; what is on screen counts as read. */
    private void load() {
        RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
        RongIM.getInstance().getLatestMessages(conversationType, targetId, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> latest) {
                        messages.clear();
                        messages.addAll(latest);
                        Collections.reverse(messages);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    /** The sender's name (a tap goes to onUserPortraitClick) above the message. */
    private View row(final int position, final Message message) {
        final Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(VERTICAL);
        row.setGravity(message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START);

        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        final UserInfo sender = info != null ? info : new UserInfo(message.getSenderUserId(), null, null);
        TextView name = new TextView(context);
        name.setText(sender.getName() != null ? sender.getName() : sender.getUserId());
        name.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (RongIM.conversationClickListener != null) {
                    RongIM.conversationClickListener.onUserPortraitClick(context, conversationType, sender, targetId);
                }
            }
        });
        row.addView(name);

        final MessageContent content = message.getContent();
        final IContainerItemProvider.MessageProvider<MessageContent> template = RongIM.getInstance().getMessageTemplate(content);
        View body;
        if (template != null) {
            body = template.newView(context, row);
            template.bindView(body, position, content, new UIMessage(message));
        } else {
            TextView text = new TextView(context);
            text.setText(RongIM.getInstance().getContentSummary(content));
            body = text;
        }
        body.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                RongIM.ConversationClickListener listener = RongIM.conversationClickListener;
                if ((listener == null || !listener.onMessageClick(context, v, message)) && template != null) {
                    template.onItemClick(v, position, content, new UIMessage(message));
                }
            }
        });
        row.addView(body);
        return row;
    }
}
