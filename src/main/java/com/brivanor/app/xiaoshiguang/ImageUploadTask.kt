/*
 * Uploads the chosen service images on a worker thread for an activity that implements
 * ServiceImageScreen. run() turns each path into a FormFile, posts them in one call to the
 * shop-image upload address and stores the returned string in headStr. On success it dismisses the
 * dialog on the UI thread; if anything throws, it runs ImageUploadFailure there instead.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.widget.ImageView
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.tool.FileImageUpload
import com.brivanor.app.xiaoshiguang.tool.FormFile
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog
import java.io.File

/**
 * 选服务图片的界面（添加服务、修改服务）：图片显示在 img_content，上传时显示 dialog，上传后的地址存在 headStr
 */
interface ServiceImageScreen {
    var headStr: String
    var dialog: ProgersssDialog?
    var img_content: ImageView?
}

/**
 * 上传所选的服务图片（工作线程），回复的地址存进 headStr；失败时在界面线程执行 ImageUploadFailure
 */
class ImageUploadTask<A>(val activity: A, private val list: ArrayList<String>) : Runnable where A : Activity, A : ServiceImageScreen {
    override fun run() {
        val files = arrayOfNulls<FormFile>(list.size)
        for (i in list.indices) {
            files[i] = FormFile(list[i], File(list[i]), list[i], "image/*")
        }
        try {
            // headStr is written on this worker thread before the dismissal is posted to the UI
            // thread.
            activity.headStr = FileImageUpload.upLoadFiles(HttpAddress.ADDRESS + HttpAddress.METHOD_UPLOAD_SHOP_IMG, HashMap<String, String>(), files)
            activity.runOnUiThread { activity.dialog!!.dismiss() }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.runOnUiThread(ImageUploadFailure(this))
        }
    }
}
