/*
 * Receives the WeChat SDK's payment result, records in XuanzeFangshiActivity's companion
 * pay_status whether errCode equals ERR_OK, and closes at once. onNewIntent sends a reused
 * instance's new intent through the same handler.
 */
package com.brivanor.app.xiaoshiguang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivanor.app.xiaoshiguang.XuanzeFangshiActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把结果记到 XuanzeFangshiActivity.pay_status（errCode 为 0 即支付成功），由支付页 onResume 读取
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Params.APPID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other code, such as a user cancel, records false.
        XuanzeFangshiActivity.Companion.setPay_status(resp.errCode == BaseResp.ErrCode.ERR_OK);
        finish();
    }
}
