/*
 * Hands banner images to Glide, which loads each path into its ImageView, but only when
 * displayImage receives a non-null context.
 */
package com.brivanor.app.yixiang.tool

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class GlidLoader constructor(var context: Context?) :ImageLoader (){
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        if(context!=null){
            Glide.with(context).load(path).into(imageView)
        }
    }
}
