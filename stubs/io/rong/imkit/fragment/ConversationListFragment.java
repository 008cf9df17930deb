// Stand-in for the chat SDK's io.rong.imkit.fragment.ConversationListFragment: the list of conversations (title,
// last message, unread count), built in code. The URI given by setUri names the conversation types shown. A tap
// goes to the ConversationListBehaviorListener set through RongIM, else opens the conversation.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private final List<Conversation> conversations = new ArrayList<>();
    private final Runnable reload = new Runnable() {
        public void run() {
            onRestoreUI();
        }
    };
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return conversations.size();
        }

        public Object getItem(int position) {
            return conversations.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Conversation c = conversations.get(position);
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setPadding(24, 16, 24, 16);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setText(c.getConversationTitle());
            texts.addView(title);
            TextView last = new TextView(context);
            last.setText(c.getLatestMessage() == null ? "" : RongIM.getInstance().getContentSummary(c.getLatestMessage()));
            texts.addView(last);
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView unread = new TextView(context);
            unread.setText(c.getUnreadMessageCount() > 0 ? String.valueOf(c.getUnreadMessageCount()) : "");
            row.addView(unread);
            return row;
        }
    };

    /** rong://<package>/conversationList?private=false&group=false..: one query parameter per type shown. */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(view, conversations.get(position));
            }
        });
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        RongIMClient.getInstance().addChangeListener(reload);
        onRestoreUI();
    }

    @Override
    public void onStop() {
        RongIMClient.getInstance().removeChangeListener(reload);
        super.onStop();
    }

    /** Reloads the list. */
    public void onRestoreUI() {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                conversations.clear();
                for (Conversation c : list) {
                    if (uri == null || uri.getQueryParameter(c.getConversationType().getName()) != null) {
                        conversations.add(c);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void open(View view, Conversation c) {
        UIConversation conversation = new UIConversation(c.getConversationType(), c.getTargetId(), c.getConversationTitle(),
                c.getPortraitUrl() == null ? null : Uri.parse(c.getPortraitUrl()));
        RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
        if (listener == null || !listener.onConversationClick(getContext(), view, conversation)) {
            RongIM.getInstance().startConversation(getContext(), c.getConversationType(), c.getTargetId(), c.getConversationTitle());
        }
    }
}
