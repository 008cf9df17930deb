// Stands in for com.unionpay.UPPayAssistEx (UnionPay payment SDK, which no registry serves).
// No payment is made here: the UnionPay screen (UPPayActivity) answers at once, through the caller's
// onActivityResult(10, ...), with the extra "pay_result" = "cancel", as when the user leaves without paying.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public final class UPPayAssistEx {

    /** Request code of the payment's activity result. */
    public static final int REQUEST_CODE = 10;

    /**
     * For tests only: when true, the UnionPay screen answers "success" as if the user had paid.
     * App code never sets it; it stays false, and every payment answers "cancel".
     */
    public static volatile boolean testAnswersPaid;

    private UPPayAssistEx() {
    }

    /**
     * Opens the UnionPay screen for the transaction number {@code tn}; {@code mode} "00" is the live system,
     * "01" the test system. The result comes to {@code activity.onActivityResult} with {@link #REQUEST_CODE}.
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, UPPayActivity.class);
        intent.putExtra(UPPayActivity.EXTRA_TN, tn);
        intent.putExtra(UPPayActivity.EXTRA_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
