// Stand-in for the chat SDK's io.rong.imlib.model.MessageContent: the body of a message, with the sender's
// user info attached to it.
package io.rong.imlib.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public abstract class MessageContent {
    private UserInfo userInfo;

    /** The content as the wire carries it (JSON). */
    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** JSON of the given key, value pairs, for the library's own types. */
    protected static byte[] json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }
}
