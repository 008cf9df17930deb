/*
 * Carries only a location_id string beyond the HttpResult base.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class NewAddressResult extends HttpResult{
    public String location_id;
}
