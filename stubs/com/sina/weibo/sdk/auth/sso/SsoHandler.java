// Stands in for com.sina.weibo.sdk.auth.sso.SsoHandler (Weibo SDK 4.x, which no registry serves with this API).
// No Weibo client or server can be reached here: a sign-in reports at once that the user cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    /** Signs in through the Weibo client: here the user always cancels. */
    public void authorizeClientSso(WbAuthListener listener) {
        listener.cancel();
    }

    /** Hands a result of the Weibo client to the sign-in; the stand-in starts no client, so none is pending. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
