/*
 * Carries home-screen data in two shapes: four sections named with a _list suffix, and a second
 * set of banner, group, friend and list sections, plus a pair of coordinates.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.BannerEntity;
import com.brivanor.app.xiaoshiguang.htttp.entity.DianpuEntity;
import com.brivanor.app.xiaoshiguang.htttp.entity.HomeBannerEntity;
import com.brivanor.app.xiaoshiguang.htttp.entity.HomeFriendEntity;
import com.brivanor.app.xiaoshiguang.htttp.entity.HomeGroupEntity;
import com.brivanor.app.xiaoshiguang.htttp.entity.QunzuEntity;

import java.util.ArrayList;

public class HomeResult extends HttpResult{
    /**
     * The first set uses BannerEntity and QunzuEntity where the second uses HomeBannerEntity and
     * HomeGroupEntity; only the friend and shop sections share entity types across the two sets.
     */
    public ArrayList<BannerEntity> banner_list;
    public ArrayList<HomeFriendEntity> user_list;
    public ArrayList<QunzuEntity> group_list;
    public ArrayList<DianpuEntity> shop_list;

    /** The same sections as MainFragment's HomeResponseListener reads them, with the caller's position. */
    public ArrayList<HomeBannerEntity> banner;
    public ArrayList<HomeGroupEntity> group;
    public ArrayList<HomeFriendEntity> friend;
    public ArrayList<DianpuEntity> list;
    /**
     * Both are doubles, so an unset coordinate reads as 0.0, which is also a valid position.
     */
    public double my_latitude;
    public double my_longitude;

}
