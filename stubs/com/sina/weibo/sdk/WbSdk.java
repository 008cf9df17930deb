// Stands in for com.sina.weibo.sdk.WbSdk (Weibo SDK 4.x, which no registry serves with this API).
// The Weibo stand-ins sign nobody in and share nothing: every sign-in reports that the user cancelled.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {

    private static AuthInfo authInfo;

    private WbSdk() {
    }

    /** Keeps the app's Weibo registration. */
    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
