// Stand-in for the red-packet SDK's com.jrmf360.rylib.rp.extend.JrmfRedPacketMessage: a red packet sent in a chat.
package com.jrmf360.rylib.rp.extend;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RCJrmf:RpMsg")
public class JrmfRedPacketMessage extends MessageContent {
    @Override
    public byte[] encode() {
        return json();
    }
}
