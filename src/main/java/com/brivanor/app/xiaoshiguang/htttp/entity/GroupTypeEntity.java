/*
 * One group category: an id and its type_name, both String.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 群类型
 */
public class GroupTypeEntity {
    public String id;
    public String type_name;
}
