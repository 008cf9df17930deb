// Stands in for com.tencent.connect.share.QQShare (Tencent QQ open SDK, which no registry serves):
// the Bundle keys of Tencent.shareToQQ. Only the constants the app uses.
package com.tencent.connect.share;

public final class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    /** Share type: a link with title, summary and picture. */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";

    private QQShare() {
    }
}
