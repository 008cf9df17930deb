// Stand-in for the chat SDK's io.rong.message.RichContentMessage: a titled text (image-and-text) message.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:ImgTextMsg")
public class RichContentMessage extends MessageContent {
    private final String title;
    private final String content;

    private RichContentMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    /**
     * The SDK's obtain also takes an image URL; this stub keeps only title and content.
     */
    public static RichContentMessage obtain(String title, String content) {
        return new RichContentMessage(title, content);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        return json("title", title, "content", content);
    }
}
