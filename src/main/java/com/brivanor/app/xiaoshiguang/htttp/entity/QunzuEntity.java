/*
 * Group summary in seven String fields; lat, lng and dis stay text.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 群组
 */
public class QunzuEntity {
    public String id;
    public String group_name;
    public String introduce;
    public String logo;
    public String lat;
    public String lng;
    public String dis;
}
