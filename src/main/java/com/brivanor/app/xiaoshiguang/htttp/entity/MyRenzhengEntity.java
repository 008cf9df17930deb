/*
 * Verification summary: eight int fields ending in _at plus my_grade, each 0 until set, with
 * user_id, name and head as text.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 我的认证
 */
public class MyRenzhengEntity {
    public String user_id;
    public String name;
    public String head;
    public int my_grade;
    public int weibo_at;
    public int wx_at;
    public int qq_at;
    public int phone_at;
    public int bank_at;
    public int ali_at;
    public int id_card_at;
    public int company_at;
}
