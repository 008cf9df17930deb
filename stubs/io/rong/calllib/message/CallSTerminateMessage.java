// Stand-in for the chat SDK's io.rong.calllib.message.CallSTerminateMessage: the record of an ended call.
package io.rong.calllib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:VCSummary")
public class CallSTerminateMessage extends MessageContent {
    @Override
    public byte[] encode() {
        return json();
    }
}
