/*
 * Holds six string parameters of a payment request as given, with no checks.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

public class WXPayEntity {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String noncestr;
    public String paysign;
}
