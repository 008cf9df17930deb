// Stand-in for the chat SDK's cn.rongcloud.contactcard.message.ContactMessage: a user's card sent into a chat.
package cn.rongcloud.contactcard.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:CardMsg")
public class ContactMessage extends MessageContent {
    private final String id;
    private final String name;
    private final String imgUrl;

    private ContactMessage(String id, String name, String imgUrl) {
        this.id = id;
        this.name = name;
        this.imgUrl = imgUrl;
    }

    /**
     * Unlike the SDK's six-argument obtain, this takes no sender id, sender name or extra.
     */
    public static ContactMessage obtain(String id, String name, String imgUrl) {
        return new ContactMessage(id, name, imgUrl);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public byte[] encode() {
        return json("userId", id, "name", name, "portraitUri", imgUrl);
    }
}
