// Stand-in for the red-packet SDK's com.jrmf360.rylib.rp.extend.JrmfRedPacketOpenedMessage: notice that a red
// packet was opened.
package com.jrmf360.rylib.rp.extend;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RCJrmf:RpOpendMsg")
public class JrmfRedPacketOpenedMessage extends MessageContent {
    @Override
    public byte[] encode() {
        return json();
    }
}
