/*
 * Serialized field by field, so its single field is sent under the key id.
 */
package com.brivanor.app.xiaoshiguang.htttp.request;

/**
 * 删除动态（Dongtai/delDongtai.do）的请求参数
 */
public class DelDongtaiRequest {
    /** 动态 id */
    public String id;

    public DelDongtaiRequest(String id) {
        this.id = id;
    }
}
