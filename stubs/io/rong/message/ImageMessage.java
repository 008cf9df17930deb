// Stand-in for the chat SDK's io.rong.message.ImageMessage: an image, by its remote URI.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {
    private final Uri remoteUri;

    private ImageMessage(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    /**
     * The SDK's obtain takes thumbnail and local Uris; this stub takes one remote Uri.
     */
    public static ImageMessage obtain(Uri remoteUri) {
        return new ImageMessage(remoteUri);
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    @Override
    public byte[] encode() {
        return json("imageUri", String.valueOf(remoteUri));
    }
}
