// Stands in for the payment screen of the UnionPay payment SDK (which no registry serves). It has no screen:
// on create it answers with the extra "pay_result" = "cancel" (the user did not pay) and finishes.
// Only test code can make it answer "success" (UPPayAssistEx.testAnswersPaid).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayActivity extends Activity {

    static final String EXTRA_TN = "tn";
    static final String EXTRA_MODE = "mode";
    static final String EXTRA_PAY_RESULT = "pay_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UPPayAssistEx.testAnswersPaid) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PAY_RESULT, "success"));
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_PAY_RESULT, "cancel"));
        }
        finish();
    }
}
