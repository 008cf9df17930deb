package com.brivanor.app.xiaoshiguang

import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.tool.FileImageUpload
import com.brivanor.app.xiaoshiguang.tool.FormFile
import java.io.File

/**
 * 上传所选的服务图片（工作线程），回复的地址存进 headStr；失败时在界面线程执行 ImageUploadFailure
 */
class ImageUploadTask(val activity: EditServiceActivity, private val list: ArrayList<String>) : Runnable {
    override fun run() {
        val files = arrayOfNulls<FormFile>(list.size)
        for (i in list.indices) {
            files[i] = FormFile(list[i], File(list[i]), list[i], "image/*")
        }
        try {
            activity.headStr = FileImageUpload.upLoadFiles(HttpAddress.ADDRESS + HttpAddress.METHOD_UPLOAD_SHOP_IMG, HashMap<String, String>(), files)
            activity.runOnUiThread { activity.dialog!!.dismiss() }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.runOnUiThread(ImageUploadFailure(this))
        }
    }
}
