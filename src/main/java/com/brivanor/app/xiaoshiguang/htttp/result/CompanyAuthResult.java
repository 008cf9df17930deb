/*
 * Pairs one CompanyAuthEntity in list with the is_submit status code whose values are described
 * below.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.CompanyAuthEntity;

public class CompanyAuthResult extends HttpResult{
    public CompanyAuthEntity list;
    //是否提交认证信息(0为没有，1为填写提交，2为完成认证，3为审核失败)
    public int is_submit;
}
