/*
 * Shop detail in public fields; img_list stays null rather than empty until assigned, so code
 * iterating it has to check for null first.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 店铺详情
 */
public class DianpuInfoEntity {
    public String id;
    public String logo;
    public String shop_name;
    public String mobile;
    public String way;
    public String location;
    public String lat;
    public String lng;
    public String classify;
    public String introduce;
    public String user_id;
    public ArrayList<String> img_list;
    public int type;
    public int is_open;
}
