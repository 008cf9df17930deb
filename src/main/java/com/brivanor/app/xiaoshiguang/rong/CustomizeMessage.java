/*
 * Card message that shares a group, shop or product in a chat. All twelve public fields travel as
 * one UTF-8 JSON object. encode() writes them under keys equal to the field names, and the byte[]
 * constructor reads the same keys back, so a key renamed in one place must be renamed in the
 * other. The @MessageTag value names this message type on the wire.
 */
package com.brivanor.app.xiaoshiguang.rong;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 分享卡片消息：把群、店铺或商品发到会话里，由 CustomizeMessageItemProvider 显示。
 * shareType 0 群、1 店铺、2 商品；value 是要打开的 id。在线路上是 JSON。
 */
@MessageTag("app:CustomizeMsg")
public class CustomizeMessage extends MessageContent {
    public String id;
    public String name;
    public String head;
    public String userId;
    public String userName;
    public String extra;
    public int shareType;
    public String shareName;
    public String shareDes;
    public String shareAvatar;
    public String content;
    public String value;

    public CustomizeMessage(String id, String name, String head, String userId, String userName, String extra,
                            int shareType, String shareName, String shareDes, String shareAvatar, String content, String value) {
        this.id = id;
        this.name = name;
        this.head = head;
        this.userId = userId;
        this.userName = userName;
        this.extra = extra;
        this.shareType = shareType;
        this.shareName = shareName;
        this.shareDes = shareDes;
        this.shareAvatar = shareAvatar;
        this.content = content;
        this.value = value;
    }

    /** 从 encode() 的 JSON 还原 */
    public CustomizeMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // optString with a null fallback keeps absent keys as null; without the fallback,
            // org.json would return an empty string.
            id = o.optString("id", null);
            name = o.optString("name", null);
            head = o.optString("head", null);
            userId = o.optString("userId", null);
            userName = o.optString("userName", null);
            extra = o.optString("extra", null);
            // A missing or non-numeric shareType becomes 0, which is the group card.
            shareType = o.optInt("shareType");
            shareName = o.optString("shareName", null);
            shareDes = o.optString("shareDes", null);
            shareAvatar = o.optString("shareAvatar", null);
            content = o.optString("content", null);
            value = o.optString("value", null);
        } catch (JSONException e) {
            // Malformed or non-object JSON surfaces as an unchecked IllegalArgumentException that
            // carries the parse error.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            // Android's org.json removes a key when put is given null, so null fields are left out
            // here and come back as null through the optString fallbacks.
            o.put("id", id);
            o.put("name", name);
            o.put("head", head);
            o.put("userId", userId);
            o.put("userName", userName);
            o.put("extra", extra);
            o.put("shareType", shareType);
            o.put("shareName", shareName);
            o.put("shareDes", shareDes);
            o.put("shareAvatar", shareAvatar);
            o.put("content", content);
            o.put("value", value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }
}
