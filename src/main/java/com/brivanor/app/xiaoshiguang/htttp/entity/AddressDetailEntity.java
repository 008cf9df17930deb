/*
 * Six public String fields carry one address record; every field stays null until assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 地址详情
 */
public class AddressDetailEntity {
    public String location_id;
    public String name;
    public String phone;
    public String location;
    public String detailed;
    public String location_content;
}
