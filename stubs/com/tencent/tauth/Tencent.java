// Stands in for com.tencent.tauth.Tencent (Tencent QQ open SDK, which no registry serves).
// No QQ client or server can be reached here: every sign-in and share reports at once, to its listener, that
// the user cancelled. Only the members the app uses.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Signs in with QQ ({@code scope}: the permissions asked, e.g. "all"): here the user always cancels. */
    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        listener.onCancel();
        return 0;
    }

    /** Shares {@code params} (QQShare keys) to a QQ chat: here the user always cancels. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    /** Shares {@code params} (QzoneShare keys) to Qzone: here the user always cancels. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    /**
     * Hands a result of the QQ client to the sign-in or share that waits for it. The stand-in starts no client
     * and answers every request at once, so none is waiting.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** As {@link #onActivityResult}, with the listener given again. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
