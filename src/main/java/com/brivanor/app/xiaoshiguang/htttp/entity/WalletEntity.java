package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * One wallet record; add_or_del marks direction, while money is text needing parsing.
 */
public class WalletEntity {
    //交易类型 1为消费，2收入
    public String type;
    public String type_name;
    //金额
    public String money;
    //1添加，2支出、提现
    public int add_or_del;
    //时间
    public String create_time;
}
