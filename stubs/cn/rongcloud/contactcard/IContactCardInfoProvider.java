// Stand-in for the chat SDK's cn.rongcloud.contactcard.IContactCardInfoProvider: the app hands the contact-card
// plugin the users it may send.
package cn.rongcloud.contactcard;

import java.util.List;

import io.rong.imlib.model.UserInfo;

public interface IContactCardInfoProvider {
    interface IContactCardInfoCallback {
        void getContactCardInfoCallback(List<? extends UserInfo> list);
    }

    /** All the users one may send as a card (the plugin's pick list). */
    void getContactAllInfoProvider(IContactCardInfoCallback contactInfoCallback);

    void getContactAppointedInfoProvider(String userId, String name, String portrait, IContactCardInfoCallback contactInfoCallback);
}
