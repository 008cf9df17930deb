// Stands in for com.sina.weibo.sdk.share.WbShareHandler (Weibo SDK 4.x, which no registry serves with this API).
// No Weibo client can be reached here: a share is cancelled by the user at once. The app registers no share
// callback, so the cancel reaches nobody.
package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;
    private int progressColor;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Registers the app with the Weibo client; there is none here. */
    public boolean registerApp() {
        return false;
    }

    /** Colour of the progress bar of a web share. */
    public void setProgressColor(int color) {
        progressColor = color;
    }

    /** Shares {@code message}, through the client only when {@code clientOnly}: the user cancels it. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }
}
