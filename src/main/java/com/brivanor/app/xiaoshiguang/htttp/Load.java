/*
 * Turns a request object into parameters, adds the encrypted token, and sends it as a GET or POST
 * to a path under the server root taken from HttpAddress.ADDRESS. The reply is parsed as
 * HttpResult. Code 1 calls ui.success(tag); any other code, a null result, or a network or parse
 * error calls ui.error(tag).
 */
package com.brivanor.app.xiaoshiguang.htttp;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivanor.app.xiaoshiguang.tool.AesUtils;
import com.brivanor.app.xiaoshiguang.tool.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态接口的请求：path 相对服务器根地址（取 HttpAddress.ADDRESS 的协议、主机和端口），
 * 请求对象的字段作为参数原样发送，另加保存的 token（加密）。
 * 回复 code 为 1 时回调 ui.success(tag)，否则 ui.error(tag)
 */
public class Load {
    private final Context context;
    private final RequestQueue queue;
    private final String path;
    private final UIInterface ui;

    public Load(Context context, RequestQueue queue, String path, UIInterface ui) {
        this.context = context;
        this.queue = queue;
        this.path = path;
        this.ui = ui;
    }

    public void post(Object request, String tag) {
        send(Request.Method.POST, request, tag);
    }

    public void get(Object request, String tag) {
        send(Request.Method.GET, request, tag);
    }

    private void send(int method, Object request, final String tag) {
        Map<String, String> params = new HashMap<>();
        // Each top-level field of request becomes a parameter. Fields must be strings, numbers or
        // booleans so that getAsString can turn them into text, and Gson leaves out null fields by
        // default.
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(request).getAsJsonObject().entrySet()) {
            params.put(field.getKey(), field.getValue().getAsString());
        }
        String token = context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                .getString(Constant.SP_USER_TOKLEN, "");
        params.put("token", AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV));

        Uri address = Uri.parse(HttpAddress.ADDRESS);
        // Only the scheme and host:port of ADDRESS are kept, and any path in ADDRESS is replaced,
        // so path is always taken from the server root.
        Uri.Builder url = new Uri.Builder().scheme(address.getScheme()).encodedAuthority(address.getEncodedAuthority())
                .encodedPath("/" + path);
        // GET puts every parameter, the token included, into the query string; POST sends them as
        // a form body instead.
        if (method == Request.Method.GET) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        GsonRequest<HttpResult> gsonRequest = new GsonRequest<>(method, url.build().toString(), HttpResult.class, null,
                new Response.Listener<HttpResult>() {
                    @Override
                    public void onResponse(HttpResult response) {
                        if (response != null && response.code == 1) {
                            ui.success(tag);
                        } else {
                            ui.error(tag);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ui.error(tag);
                    }
                });
        if (method == Request.Method.POST) {
            gsonRequest.setParams(params);
        }
        queue.add(gsonRequest);
    }
}
