// Stands in for com.tencent.connect.share.QzoneShare (Tencent QQ open SDK, which no registry serves):
// the Bundle keys of Tencent.shareToQzone. Only the constants the app uses.
package com.tencent.connect.share;

public final class QzoneShare {

    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    /** Share type: text with pictures. */
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    /** An ArrayList of picture URLs. */
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

    private QzoneShare() {
    }
}
