package com.brivanor.app.xiaoshiguang.wxapi;

/**
 * 微信开放平台参数
 */
public class Params {
    /** 微信 AppID（占位，发布时换成申请到的） */
    public static final String APPID = "wx0000000000000000";
}
