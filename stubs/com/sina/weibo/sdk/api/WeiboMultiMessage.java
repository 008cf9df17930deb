// Stands in for com.sina.weibo.sdk.api.WeiboMultiMessage (Weibo SDK 4.x, which no registry serves with this API).
package com.sina.weibo.sdk.api;

/** What a Weibo share posts; only text here. */
public class WeiboMultiMessage {

    public TextObject textObject;
}
