/*
 * Holds the single id sent with the like or unlike request for one post.
 */
package com.brivanor.app.xiaoshiguang.htttp.request;

/**
 * 动态点赞/取消赞（Dongtai/dongtaiZan.do）的请求参数
 */
public class DongtaiLikeRequest {
    /** 动态 id */
    public String id;

    public DongtaiLikeRequest(String id) {
        this.id = id;
    }
}
