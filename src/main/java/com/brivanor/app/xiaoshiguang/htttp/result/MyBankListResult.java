/*
 * Holds an ArrayList of MyBankListEntity under list, which stays null until assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.MyBankListEntity;

import java.util.ArrayList;

public class MyBankListResult extends HttpResult{
    public ArrayList<MyBankListEntity> list;
}
