/*
 * Address record with the fields of AddressDetailEntity plus street and a boolean select flag,
 * which defaults to false.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 地址
 */
public class DizhiEntity {
    public String location_id;
    public String name;
    public String phone;
    public String location;
    public String street;
    public String detailed;
    public String location_content;
    public boolean select;
}
