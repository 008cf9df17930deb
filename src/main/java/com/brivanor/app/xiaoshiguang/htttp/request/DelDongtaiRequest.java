package com.brivanor.app.xiaoshiguang.htttp.request;

/**
 * 删除动态（Dongtai/delDongtai.do）的请求参数：调用处不带字段
 */
public class DelDongtaiRequest {
}
