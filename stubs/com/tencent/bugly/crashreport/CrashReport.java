// Stands in for com.tencent.bugly.crashreport.CrashReport (Bugly). The served crashreport 3.4.4 starts upload
// threads and resolves Bugly's servers at init, and no crash-report service can be had here, so it was dropped.
// This stand-in installs no crash handler and uploads nothing: it only logs that crash reporting is off.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting is off (app id " + appId + ")");
    }
}
