/*
 * Its list field holds one AddressDetailEntity, not a collection, despite its name.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.AddressDetailEntity;

public class AddressDetailResult extends HttpResult {

    public AddressDetailEntity list;

}
