/*
 * Wallet totals as String plus log_list, an ArrayList of WalletEntity that is null until set.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 我的钱包
 */
public class MyWalletEntity {

    public String money;
    public String account_money;
    public ArrayList<WalletEntity> log_list;
}
