package com.brivanor.app.xiaoshiguang.htttp

/**
 * HttpRequest 的成功回调，obj 为服务器回复的正文（String）
 */
fun interface OnSuccessListener {
    fun onSuccess(obj: Any?)
}
