/*
 * Nearby group summary; FujinGroupEntity holds the same eight String fields in another order.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 附近群组
 */
public class NearbyGroupEntity {
    public String id;
    public String logo;
    public String group_name;
    public String group_num;
    public String introduce;
    public String lat;
    public String lng;
    public String dis;
}
