/*
 * Bank card entry with four String fields, each null until set.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 银行卡
 */
public class MyBankListEntity {
    public String bank_card_type;
    public String bank_id;
    public String bank_name;
    public String bank_account_no;
}
