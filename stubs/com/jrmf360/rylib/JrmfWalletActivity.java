// Stand-in for the red-packet SDK's wallet screen: no red-packet service here, so the balance is 0.
package com.jrmf360.rylib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class JrmfWalletActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText("红包钱包在此不可用\n余额：0.00 元");
        setContentView(text);
    }
}
