/*
 * Company verification record: three String fields and an int status that defaults to 0.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 公司认证
 */
public class CompanyAuthEntity {
    public String id;
    public int status;
    public String create_time;
    public String cause;
}
