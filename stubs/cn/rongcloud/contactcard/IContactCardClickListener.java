// Stand-in for the chat SDK's cn.rongcloud.contactcard.IContactCardClickListener: a tap on a contact card in a
// conversation.
package cn.rongcloud.contactcard;

import android.view.View;

import cn.rongcloud.contactcard.message.ContactMessage;

public interface IContactCardClickListener {
    void onContactCardClick(View view, ContactMessage contactMessage);
}
