// Stands in for com.alipay.sdk.app.PayTask (Alipay SDK). The served alipaysdk-android 15.8.12 resolves Alipay's
// servers and starts network threads when it pays, which can't be had here, so it was dropped.
// No payment is made here: payV2 answers at once with the result of a payment the user did not make
// (resultStatus "6001", user cancelled). Only test code can make it answer paid (testAnswersPaid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /**
     * For tests only: when true, payV2 answers resultStatus "9000" as if the user had paid.
     * App code never sets it; it stays false, and every payment answers "6001".
     */
    public static volatile boolean testAnswersPaid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the signed order {@code orderInfo}, showing a loading screen when {@code showPayLoading}.
     * Returns "resultStatus", "result" and "memo".
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (testAnswersPaid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
        }
        result.put("result", "");
        return result;
    }
}
