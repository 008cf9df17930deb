/*
 * One carousel item: three String fields plus an int type that defaults to 0.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 轮播
 */
public class BannerEntity {
    public String id;
    public String img_url;
    public String to_url;
    public int type;

}
