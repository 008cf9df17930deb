package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * Own profile; id replaces user_id, and level is a String, so as text "10" sorts before "2".
 */
public class UserMyInfoEntity {
    //用户id
    public String id;
    //用户昵称
    public String name;
    //头像
    public String head;
    //高清头像
    public String gao_head;
    //个性签名
    public String signature;
    //性别
    public int sex;
    public String astro;
    //生日
    public String birthday;
    //行业
    public String job;
    //省份
    public String province;
    //城市
    public String city;
    //区县
    public String area;
    //创建时间
    public String create_time;
    //推荐码
    public String explain;
    //等级  1 V1  10  V10
    public String level;
}
