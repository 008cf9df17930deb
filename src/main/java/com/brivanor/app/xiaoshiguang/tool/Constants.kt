package com.brivanor.app.xiaoshiguang.tool

import android.content.Context
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress

/**
 * 交际圈用到的常量
 */
object Constants {
    /** 交际圈操作（action 12001 赞、13001 取消赞、14001 删除）的地址，随 HttpAddress.ADDRESS */
    val POSTJIAOJIQUAN: String
        get() = HttpAddress.ADDRESS + "PostJiaoJiQuan"

    /** 当前登录用户的 id（从主界面读取保存的登录信息） */
    val USER_ID: String
        get() = NiuActivityManager.getInstance().main
            .getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")!!
}
