/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the incoming intent to the SDK,
 * which calls back onReq or onResp on this activity. A successful SendAuth response is posted to
 * the server's WeChat authentication address together with the stored login token, both values
 * AES-encrypted with the app's key and IV. Both callbacks finish the activity.
 */
package com.brivanor.app.xiaoshiguang.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest;
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress;
import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.tool.AesUtils;
import com.brivanor.app.xiaoshiguang.tool.Constant;
import com.brivanor.app.xiaoshiguang.tool.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信回调：微信认证（我的认证、申请入驻里的 SendAuth）授权成功时把 code 交给 AuthenticationWx，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Static, so the Volley queue outlives this short-lived activity; it is created lazily on the
     * first successful response and reused afterwards.
     */
    private static RequestQueue sRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Params.APPID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled when an
        // existing instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The application context is used because the activity finishes right after queuing
            // the request, while the toast may appear later.
            final Context context = getApplicationContext();
            HashMap<String, String> params = new HashMap<String, String>();
            String token = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "");
            params.put("token", AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV));
            params.put("code", AesUtils.encrypt(((SendAuth.Resp) resp).code, Constant.AES_KEY, Constant.AES_IV));
            GsonRequest<HttpResult> request = new GsonRequest<HttpResult>(Request.Method.POST,
                    HttpAddress.ADDRESS + HttpAddress.METHOD_ATHENTICATION_WX, HttpResult.class, null,
                    new Response.Listener<HttpResult>() {
                        @Override
                        public void onResponse(HttpResult response) {
                            // Only a result whose code is not 1 is shown, using the server's
                            // message; success shows nothing.
                            if (response.code != 1) {
                                Toast.makeText(context, response.res, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.print("error " + error);
                }
            });
            request.setParams(params);
            if (sRequestQueue == null) {
                sRequestQueue = Volley.newRequestQueue(context);
            }
            sRequestQueue.add(request);
        }
        // Also reached for cancelled or denied authorisations and for other response types, which
        // send nothing.
        finish();
    }
}
