// Stand-in for the chat SDK's io.rong.message.FileMessage: a file, by its name.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:FileMsg")
public class FileMessage extends MessageContent {
    private final String name;

    private FileMessage(String name) {
        this.name = name;
    }

    public static FileMessage obtain(String name) {
        return new FileMessage(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public byte[] encode() {
        return json("name", name);
    }
}
