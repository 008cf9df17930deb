// Stand-in for the red-packet SDK's com.jrmf360.rylib.JrmfClient (a billing service, not rebuilt): the wallet
// opens a screen that says the red-packet wallet isn't available here.
package com.jrmf360.rylib;

import android.app.Activity;
import android.content.Intent;

public class JrmfClient {
    public static void intentWallet(Activity activity) {
        activity.startActivity(new Intent(activity, JrmfWalletActivity.class));
    }
}
