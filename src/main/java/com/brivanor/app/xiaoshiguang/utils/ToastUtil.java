/*
 * Shows a toast at once; isLong true selects the long duration and false the short one.
 */
package com.brivanor.app.xiaoshiguang.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {
    /** showToast 的 isLong 传它：短提示 */
    public static boolean isFalse = false;

    public static void showToast(Context context, String msg, boolean isLong) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
