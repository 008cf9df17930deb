/*
 * String constants for request-field encryption and for the SharedPreferences file and keys that
 * store the logged-in user's data.
 */
package com.brivanor.app.xiaoshiguang.tool;

/**
 * 常量：请求字段的加密密钥和本地保存的登录信息的键
 */
public class Constant {
    /** AES 密钥与向量（各 16 字节） */
    public static final String AES_KEY = "brivanorxsgkey16";
    /**
     * For AES/CBC the IV must be exactly 16 bytes after UTF-8 encoding.
     */
    public static final String AES_IV = "brivanorxsgiv016";

    /** SharedPreferences 文件名及其中的键 */
    public static final String SP_USER = "user";
    public static final String SP_USER_TOKLEN = "token";
    public static final String SP_USER_ID = "user_id";
    public static final String SP_USER_NAME = "user_name";
    public static final String SP_USER_HEAD = "user_head";
}
