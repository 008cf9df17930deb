package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 店铺详情
 */
public class ShopDetailEntity {
    public String id;
    public String logo;
    public String shop_name;
    public int sales;
    public int comment_count;
    /**
     * star is a float and sales an int, unlike the String sales in DianpuEntity.
     */
    public float star;
    public String classify;
    public String mobile;
    public String way;
    public String location;
    public String lat;
    public String lng;
    public String dis;
    public int is_follow;
    public int is_open;
    /**
     * banner_list, img_list, comment_list and goods_list each stay null until assigned.
     */
    public ArrayList<String> banner_list;
    public ArrayList<String> img_list;
    /**
     * comment_list holds DianPuPinglunEntity items, not PinglunEntity.
     */
    public ArrayList<DianPuPinglunEntity> comment_list;
    public String introduce;
    public ArrayList<ShopGoodEntity> goods_list;
    public int blogs_count;
    public int type;
    public String user_id;
    /**
     * An unset *_at field reads 0, the same value as not verified.
     */
    public int phone_at;//手机认证 0未认证 1成功 2验证中 3失败
    public int id_card_at;//身份证认证 0未认证 1成功 2验证中 3失败
    public int company_at;//企业认证 0未认证 1成功 2验证中 3失败
    public int weibo_at;//微博 0未认证 1成功 2验证中 3失败
    public int wx_at;//微信 0未认证 1成功 2验证中 3失败
    public int qq_at;//QQ 0未认证 1成功 2验证中 3失败
    public int bank_at;//银行卡认证 0未认证 1成功 2验证中 3失败
    public int ali_at;//支付宝认证 0未认证 1成功 2验证中 3失败

}
