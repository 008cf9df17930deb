// Stands in for com.sina.weibo.sdk.api.TextObject (Weibo SDK 4.x, which no registry serves with this API).
package com.sina.weibo.sdk.api;

/** The text of a Weibo post. */
public class TextObject {

    public String text;
    public String title;
    public String actionUrl;
}
