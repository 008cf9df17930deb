/*
 * Plain data holder with public fields and no accessors.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 首页轮播（HomeResult.banner）：图片和点击打开的地址
 */
public class HomeBannerEntity {
    public String image;
    public String url;
}
