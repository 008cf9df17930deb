/*
 * Debug logging under one fixed tag; String.valueOf turns null into the text null.
 */
package com.brivanor.app.xiaoshiguang.tool;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtils {
    private static final String TAG = "xiaoshiguang";

    public static void print(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
