/*
 * UserInfo subclass for one selectable contact, passing id, name and portrait straight to
 * UserInfo.
 */
package com.brivanor.app.xiaoshiguang.rong;

import android.net.Uri;

import io.rong.imlib.model.UserInfo;

/**
 * 名片插件可选的好友（App 的名片信息提供者交给它的列表项）
 */
public class Friend extends UserInfo {
    public Friend(String userId, String name, Uri portrait) {
        super(userId, name, portrait);
    }
}
