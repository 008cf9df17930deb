/*
 * Plain data holder with public fields and no behaviour of its own.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 首页群组（HomeResult.group）；group_thumb 是相对 HttpAddress.ADDRESS 的路径
 */
public class HomeGroupEntity {
    public String id;
    public String group_name;
    public String group_thumb;
}
