// Stand-in for the chat SDK's io.rong.message.TextMessage: a plain text message.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:TxtMsg")
public class TextMessage extends MessageContent {
    private final String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }

    /**
     * Encodes only content; the SDK also encodes extra and user info.
     */
    @Override
    public byte[] encode() {
        return json("content", content);
    }
}
