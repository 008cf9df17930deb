/*
 * Click listeners read activity from it to launch screens and queue requests.
 */
package com.brivanor.app.xiaoshiguang

/**
 * 详情请求的回调，提供所在的详情界面
 */

interface DetailRequestCallback {
    val activity: DongtaiDetailActivity
}
