/*
 * Runnable that undoes a failed upload for the task's activity: it dismisses the progress dialog,
 * shows a toast, restores the placeholder picture and clears headStr.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.widget.Toast

import com.bumptech.glide.Glide

class ImageUploadFailure<A>(var task: ImageUploadTask<A>) : Runnable where A : Activity, A : ServiceImageScreen {
    override fun run() {
        task.activity.dialog!!.dismiss()
        Toast.makeText(task.activity, "图片上传失败,请重试或更换图片", Toast.LENGTH_SHORT).show()
        if (task.activity != null) {
            Glide.with(task.activity)
                    .load(R.mipmap.publish_photo2)
                    .into(task.activity.img_content!!)
            task.activity.headStr = ""
        }
    }
}
