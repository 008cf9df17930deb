/*
 * Nearby group summary in eight String fields; NearbyGroupEntity declares the same field names in
 * another order.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 附近群组
 */
public class FujinGroupEntity {
    public String id;
    public String group_name;
    public String group_num;
    public String logo;
    public String lat;
    public String lng;
    public String dis;
    public String introduce;
}
