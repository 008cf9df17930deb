// Stand-in for the chat SDK's cn.rongcloud.contactcard.ContactCardExtensionModule: a "名片" plugin that lets the
// user pick one of the provider's users (a dialog list) and sends that user's card into the conversation; cards
// are drawn as "[名片] name" and a tap goes to the click listener.
package cn.rongcloud.contactcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.contactcard.message.ContactMessage;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ContactCardExtensionModule implements IExtensionModule {
    private final IContactCardInfoProvider infoProvider;

    public ContactCardExtensionModule(IContactCardInfoProvider infoProvider, IContactCardClickListener clickListener) {
        this.infoProvider = infoProvider;
        RongIM.getInstance().registerMessageTemplate(new ContactMessageItemProvider(clickListener));
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new ContactCardPlugin());
        return plugins;
    }

    private class ContactCardPlugin implements IPluginModule {
        @Override
        public String obtainTitle(Context context) {
            return "名片";
        }

        @Override
        public void onClick(final RongExtension extension) {
            infoProvider.getContactAllInfoProvider(new IContactCardInfoProvider.IContactCardInfoCallback() {
                @Override
                public void getContactCardInfoCallback(final List<? extends UserInfo> list) {
                    String[] names = new String[list.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = list.get(i).getName();
                    }
                    new AlertDialog.Builder(extension.getContext()).setTitle("选择好友").setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserInfo user = list.get(which);
                            ContactMessage card = ContactMessage.obtain(user.getUserId(), user.getName(),
                                    user.getPortraitUri() == null ? null : user.getPortraitUri().toString());
                            RongIM.getInstance().sendMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(), card),
                                    null, null, null);
                        }
                    }).show();
                }
            });
        }
    }

    @ProviderTag(messageContent = ContactMessage.class)
    private static class ContactMessageItemProvider extends IContainerItemProvider.MessageProvider<ContactMessage> {
        private final IContactCardClickListener clickListener;

        ContactMessageItemProvider(IContactCardClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public View newView(Context context, ViewGroup group) {
            return new TextView(context);
        }

        @Override
        public void bindView(View view, int position, ContactMessage content, UIMessage message) {
            ((TextView) view).setText(getContentSummary(content));
        }

        @Override
        public Spannable getContentSummary(ContactMessage content) {
            return new SpannableString("[名片] " + content.getName());
        }

        @Override
        public void onItemClick(View view, int position, ContactMessage content, UIMessage message) {
            clickListener.onContactCardClick(view, content);
        }
    }
}
