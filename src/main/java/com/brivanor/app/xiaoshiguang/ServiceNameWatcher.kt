/*
 * Implements TextWatcher with three empty callbacks, so attaching it leaves the typed text
 * untouched and runs no checks.
 */
package com.brivanor.app.xiaoshiguang

import android.text.Editable
import android.text.TextWatcher

/**
 * 服务名称输入框的监听：名称不限格式，不做处理（总价、预约金才校验两位小数）
 */
class ServiceNameWatcher : TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun afterTextChanged(p0: Editable?) {
    }
}
