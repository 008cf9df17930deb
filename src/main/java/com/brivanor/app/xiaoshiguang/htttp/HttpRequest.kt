/*
 * Sends hashMap as a form POST to url through mQueue and adds the encrypted token, read from the
 * main activity's preferences. The reply body is kept as a string in the response charset (UTF-8
 * if none) and parsed with fastjson. When code is 1, the whole body goes to listener. Otherwise
 * the server's res becomes the message of a VolleyError passed to errorlistener, the same listener
 * that receives network errors.
 */
package com.brivanor.app.xiaoshiguang.htttp

import android.content.Context
import com.alibaba.fastjson.JSON
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import java.nio.charset.Charset

/**
 * 交际圈的请求：hashMap 原样以表单 POST 到 url，另加保存的 token（加密，从主界面读取登录信息），
 * 成功（code 为 1）时回复的正文交给 listener，否则服务器的 res 交给 errorlistener
 */
class HttpRequest(private val mQueue: RequestQueue, private val url: String, private val hashMap: HashMap<String, String>,
                  private val listener: OnSuccessListener, private val errorlistener: Response.ErrorListener) {

    fun executeRequest() {
        val sp = NiuActivityManager.getInstance().main.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // Copies hashMap so that adding the token leaves the caller's map unchanged.
        val params = HashMap(hashMap)
        params["token"] = AesUtils.encrypt(sp.getString(Constant.SP_USER_TOKLEN, ""), Constant.AES_KEY, Constant.AES_IV)
        val request = object : StringRequest(Request.Method.POST, url, Response.Listener<String> {
            val reply = JSON.parseObject(it)
            if (reply.getIntValue("code") == 1) listener.onSuccess(it) else errorlistener.onErrorResponse(VolleyError(reply.getString("res")))
        }, errorlistener) {
            override fun getParams(): Map<String, String> = params

            override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                val charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))
                return Response.success(String(response.data, charset), HttpHeaderParser.parseCacheHeaders(response))
            }
        }
        // Caching is off, so each call goes to the server.
        request.setShouldCache(false)
        mQueue.add(request)
    }
}
