/*
 * Shop order summary: int counters such as use_count and chuli_count beside an order_list of
 * MyDianpuEntity that is null until set.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 店铺订单结果
 */
public class MyDianpuResultEntity {
    public int use_count;
    public String logo;
    public String shop_name;
    public int today_success_count;
    public int chuli_count;
    public ArrayList<MyDianpuEntity> order_list;
    public int is_open;
    public String id;
}
