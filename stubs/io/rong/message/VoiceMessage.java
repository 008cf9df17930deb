// Stand-in for the chat SDK's io.rong.message.VoiceMessage: a voice clip, by its URI.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {
    private final Uri uri;

    private VoiceMessage(Uri uri) {
        this.uri = uri;
    }

    public static VoiceMessage obtain(Uri uri) {
        return new VoiceMessage(uri);
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public byte[] encode() {
        return json("uri", String.valueOf(uri));
    }
}
