// Stands in for com.guoxiaoxing.phoenix.picker.util.DoubleUtils (Phoenix, which no registry serves).
package com.guoxiaoxing.phoenix.picker.util;

import android.os.SystemClock;

public final class DoubleUtils {

    private static final long MIN_INTERVAL_MS = 800;
    private static long lastClickTime = -MIN_INTERVAL_MS;

    private DoubleUtils() {
    }

    /** True when the previous click that passed was less than 800 ms ago (that click then counts as a double). */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
