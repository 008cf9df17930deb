/*
 * Sends a like or an unlike for a JJQ detail article, choosing by entity.is_zan at click time.
 * Either branch AES-encrypts the saved token and the article id, posts them to the matching
 * endpoint on the activity's Volley queue, and hands the reply to the JJQDetail listener classes
 * built with the same activity, entity and view reference.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.view.View
import com.android.volley.Request
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQDetailEntity
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import kotlin.jvm.internal.Ref

internal class JJQDetailZanClickListener(val activity: JJQDetailActivity, val entity: JJQDetailEntity, val viewRef: Ref.ObjectRef<View>) : View.OnClickListener {
    /**
     * The secondary constructor wraps a plain card view in a new Ref.ObjectRef, so callers without
     * a shared reference can still use the class.
     */
    constructor(activity: JJQDetailActivity, entity: JJQDetailEntity, card: View) : this(activity, entity, Ref.ObjectRef<View>().apply { element = card })

    override fun onClick(v: View?) {
        // Only is_zan equal to 1 counts as liked. A value of 0, or any other value, sends a like.
        if (entity.is_zan == 1) {
            // 取消赞
            val params = HashMap<String, String>()
            val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val token = sp.getString(Constant.SP_USER_TOKLEN, "")

            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_id = AesUtils.encrypt(entity.article_id, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            params.put("article_id", jiami_id)

            // Only the unlike branch logs a marker before queuing.
            LogUtils.print("zan_cancel")
            val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN_CANCEL, HttpResult::class.java, null,
                    JJQDetailCancelZanListener(activity, entity, viewRef),
                    JJQDetailCancelZanErrorListener(activity))

            request.setParams(params)
            // mQueue is force-unwrapped, so the activity must have created its queue before any
            // click.
            activity.mQueue!!.add(request)
        } else {
            // 赞
            val params = HashMap<String, String>()
            val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val token = sp.getString(Constant.SP_USER_TOKLEN, "")

            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_id = AesUtils.encrypt(entity.article_id, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            params.put("article_id", jiami_id)

            val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN, HttpResult::class.java, null,
                    JJQDetailZanSuccessListener(activity, entity, viewRef),
                    JJQDetailZanErrorListener(activity))

            request.setParams(params)
            activity.mQueue!!.add(request)
        }

    }
}
